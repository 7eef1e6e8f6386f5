/*
 * Carries the parsed reply of notification.php: a success flag and a message, both as strings, and
 * a list of Datum rows whose fields match the reply's snake_case keys. No field is assigned in
 * this code, so each stays null unless the reply supplies it. The failure replies in ScreensTest
 * carry no data.
 */
package com.norvemex.sanskarpreschool.Results;

import java.util.List;

public class NotificationResult {

    private String success;
    private String message;
    private List<Datum> data;

    public String getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public List<Datum> getData() {
        return data;
    }

    public static class Datum {

        private String id;
        private String class_id;
        private String student_id;
        private String student_name;
        private String teacher_id;
        private String description;
        private String date_notif;

        public String getId() {
            return id;
        }

        public String getClass_id() {
            return class_id;
        }

        public String getStudent_id() {
            return student_id;
        }

        public String getStudent_name() {
            return student_name;
        }

        public String getTeacher_id() {
            return teacher_id;
        }

        public String getDescription() {
            return description;
        }

        public String getDate_notif() {
            return date_notif;
        }
    }
}
