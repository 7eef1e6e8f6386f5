/*
 * Declares the three Retrofit calls to the school web service: each sends its parameters in a POST
 * as url-encoded form fields named by @Field, to a path resolved against the client's base URL,
 * and its JSON reply maps onto the matching Results class. The calls come back unexecuted, so the
 * caller runs them.
 */
package com.norvemex.sanskarpreschool;

import com.norvemex.sanskarpreschool.Results.NotificationResult;
import com.norvemex.sanskarpreschool.Results.SchoolGalleryResult;
import com.norvemex.sanskarpreschool.Results.VideoListResult;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiInterface {

    /**
     * Start and End bound a page of rows: the notification screen first sends 0 and 10, then 10
     * and 20 for the next page.
     */
    @FormUrlEncoded
    @POST("notification.php")
    Call<NotificationResult> notification(@Field("Type") String Type, @Field("ID") String ID, @Field("ClassID") String ClassID,
                                          @Field("StudentID") String StudentID, @Field("TeacherID") String TeacherID,
                                          @Field("HomeworkID") String HomeworkID, @Field("UserType") String UserType,
                                          @Field("Month") String Month, @Field("Start") String Start, @Field("End") String End);

    @FormUrlEncoded
    @POST("school_gallery.php")
    Call<SchoolGalleryResult> getSchoolGallery(@Field("Action") String Action, @Field("IDField") String IDField,
                                               @Field("URLField") String URLField, @Field("CreateDateField") String CreateDateField,
                                               @Field("Status") String Status, @Field("Start") String Start, @Field("End") String End);

    @FormUrlEncoded
    @POST("school_video.php")
    Call<VideoListResult> getSchoolVideo(@Field("Action") String Action, @Field("IDField") String IDField, @Field("Status") String Status);
}
