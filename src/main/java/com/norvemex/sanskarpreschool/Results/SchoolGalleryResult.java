/*
 * Parsed reply of school_gallery.php: a string success flag, a message and a list of photos, each
 * an id and an image url that the gallery loads and passes on when a photo is tapped.
 */
package com.norvemex.sanskarpreschool.Results;

import java.util.List;

public class SchoolGalleryResult {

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
        private String url;

        public String getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }
    }
}
