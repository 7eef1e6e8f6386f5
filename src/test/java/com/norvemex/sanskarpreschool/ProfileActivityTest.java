/*
 * Checks under Robolectric that the profile screen shows the student details held in Util. Each
 * EditText must hold its value and must not be focusable, so it can't be edited. The date of birth
 * appears in a TextView instead.
 */
package com.norvemex.sanskarpreschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.TextView;

import com.norvemex.sanskarpreschool.Activity.ProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @Test
    public void showsTheLoggedInStudentReadOnly() {
        Util.Fullname = "Asha Patil";
        Util.Mothername = "Meera Patil";
        Util.AadharCardNo = "1234 5678 9012";
        Util.MobileNo = "9800000001";
        Util.Cast = "Open";
        Util.SubCast = "None";
        Util.Address = "12 Lake Road, Pune";
        Util.Password = "secret";
        Util.DateOfBirth = "2021-04-05";
        // The values must be in place before setupActivity runs the activity through creation to
        // resume.
        ProfileActivity activity = Robolectric.setupActivity(ProfileActivity.class);

        assertEquals("Student Profile", activity.getSupportActionBar().getTitle());
        int[] ids = {R.id.et_PA_fullname, R.id.et_PA_mother_name, R.id.et_PA_aadhar_card_no, R.id.et_PA_mobile_no,
                R.id.et_PA_cast_name, R.id.et_PA_sub_cast, R.id.et_PA_address, R.id.et_PA_password};
        String[] values = {"Asha Patil", "Meera Patil", "1234 5678 9012", "9800000001", "Open", "None", "12 Lake Road, Pune", "secret"};
        // ids and values are paired by index, so both arrays must list the fields in the same
        // order and have the same length.
        for (int i = 0; i < ids.length; i++) {
            EditText field = activity.findViewById(ids[i]);
            assertEquals(values[i], field.getText().toString());
            assertFalse(field.isFocusable());
        }
        assertEquals("2021-04-05", ((TextView) activity.findViewById(R.id.tv_PA_date_of_birth)).getText().toString());
    }
}
