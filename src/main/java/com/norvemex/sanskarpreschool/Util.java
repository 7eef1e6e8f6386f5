/*
 * Static fields hold the current student's details as plain strings for the whole process; screens
 * read them directly, and tests assign them before starting a screen.
 */
package com.norvemex.sanskarpreschool;

public class Util {

    // The logged-in student, filled at login
    public static String StudentID;
    public static String Fullname;
    public static String Mothername;
    public static String AadharCardNo;
    public static String MobileNo;
    public static String Cast;
    public static String SubCast;
    public static String Address;
    public static String Password;
    public static String DateOfBirth;
}
