/*
 * Parsed reply of school_video.php: a success flag, a message and the video rows. video_path is
 * relative, and the video screen prefixes the service's base URL before playing it.
 */
package com.norvemex.sanskarpreschool.Results;

import java.util.List;

public class VideoListResult {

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
        private String video_path;

        public String getId() {
            return id;
        }

        public String getVideo_path() {
            return video_path;
        }
    }
}
