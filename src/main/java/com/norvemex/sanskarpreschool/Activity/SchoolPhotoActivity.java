/*
 * Shows the school's photo gallery or video list in a two-column grid, chosen by the "Coming_From"
 * intent extra. onCreate checks connectivity and then starts one Retrofit request. Its callback
 * appends the returned ids and URLs to parallel lists held in fields and sets a fresh adapter that
 * reads those lists. Photos are fetched in windows of ten set by the Start and End fields; the
 * View More label moves the window forward, and each new page is added after the rows already
 * shown. Failed requests either offer a retry dialog or close the screen, and the no-connection
 * dialog relaunches the activity with its own intent.
 */
package com.norvemex.sanskarpreschool.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.norvemex.sanskarpreschool.ApiInterface;
import com.norvemex.sanskarpreschool.R;
import com.norvemex.sanskarpreschool.Results.SchoolGalleryResult;
import com.norvemex.sanskarpreschool.Results.VideoListResult;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SchoolPhotoActivity extends AppCompatActivity {

    /**
     * Stays hidden until a photo page returns at least ten rows, and is the only trigger for
     * loading the next page.
     */
    private TextView tvSPAViewMore;

    /**
     * Filled in step with imageUrlArray, one entry per photo row and in the same order; the
     * gallery adapter takes its item count from this list and its URLs from the other, so both
     * must always grow together.
     */
    private ArrayList<String> idArray = new ArrayList<>();

    private ArrayList<String> imageUrlArray = new ArrayList<>();

    private GridLayoutManager glmSchoolGallery;
    private RecyclerView rvSPASchoolGallery;

    /**
     * The paging window sent to the server, starting at 0 to 10; both bounds move by 10 per View
     * More tap, so the second tap requests 20 to 30.
     */
    private int Start=0;
    private int End=10;

    /**
     * Parallel to videoUrlArray in the same way the photo lists are; the video adapter counts rows
     * from this list.
     */
    private ArrayList<String> idVideoArray = new ArrayList<>();

    /**
     * Holds paths relative to the web service base URL, which the video adapter prefixes before
     * use.
     */
    private ArrayList<String> videoUrlArray = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_photo);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("School Gallery");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        initView();

        tvSPAViewMore.setVisibility(View.GONE);

        // Without an active connected network no request is made, and the blocking dialog is the
        // only way forward.
        if (!isNetworkAvailable()) {

            NoConnectionPopUp();

        } else {

            // The extra decides which list is loaded; a value other than "Image" or "Video" loads
            // nothing and leaves the grid empty.
            if (getIntent().getStringExtra("Coming_From").equals("Image")) {

                GetSchoolGallery("get", "ID", "URL", "CreatedDate", "1", String.valueOf(Start), String.valueOf(End));

            } else if (getIntent().getStringExtra("Coming_From").equals("Video")) {

                GetSchoolVideo("get", "ID", "1");
            }
        }

        tvSPAViewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both bounds advance by the same step, so the window always spans ten rows; the
                // results are added to the lists rather than replacing them.
                Start = Start + 10;

                End = End + 10;

                Log.e("Start", String.valueOf(Start));

                Log.e("End", String.valueOf(End));

                GetSchoolGallery("get", "ID", "URL", "CreatedDate", "1", String.valueOf(Start), String.valueOf(End));
            }
        });
    }

    /**
     * Must run before the first request, since both callbacks write to the RecyclerView and the
     * View More label set up here.
     */
    private void initView() {

        rvSPASchoolGallery = findViewById(R.id.rv_SPA_school_photo);

        // Two columns, so a full page of ten photos fills five grid rows.
        glmSchoolGallery = new GridLayoutManager(this, 2);

        rvSPASchoolGallery.setLayoutManager(glmSchoolGallery);

        tvSPAViewMore = findViewById(R.id.tv_SPA_view_more);
    }

    /**
     * Only the "get" and "delete" actions are handled in the response; other values produce no
     * list and no message on success.
     */
    private void GetSchoolVideo(final String Action, String IDField, final String Status) {

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // BODY level logs full request and response bodies, headers included.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // The builder keeps these settings, so the client passed to Retrofit below gets 60-second
        // connect and read timeouts.
        httpClient.connectTimeout(60, TimeUnit.SECONDS).build();// connect timeout
        httpClient.readTimeout(60, TimeUnit.SECONDS).build();   // socket timeout
        httpClient.addInterceptor(httpLoggingInterceptor);

        Retrofit retrofit = new Retrofit.Builder()
                .client(httpClient.build())
                .baseUrl("http://preschool.example/webservices/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ApiInterface apiService = retrofit.create(ApiInterface.class);
        Call<VideoListResult> call = apiService.getSchoolVideo(Action, IDField, Status);
        call.enqueue(new Callback<VideoListResult>() {
            @Override
            public void onResponse(Call<VideoListResult> call, Response<VideoListResult> response) {

                progressDialog.dismiss();

                // A missing body, for example on an HTTP error status, is sent down the same path
                // as a network failure, so the user sees one error message and the screen closes.
                if (response.body() == null) {

                    onFailure(call, new HttpException(response));

                    return;
                }

                // success is compared as the text "true", not as a boolean.
                if (response.body().getSuccess().equals("true")) {

                    if (Action.equals("get")) {

                        // Rows are added to what the lists already hold; a second "get" on the
                        // same activity would show each video twice.
                        for (int i = 0; i < response.body().getData().size(); i++) {

                            idVideoArray.add(response.body().getData().get(i).getId());

                            videoUrlArray.add(response.body().getData().get(i).getVideo_path());
                        }

                        // A new adapter is set each time; it holds no data of its own and reads
                        // the activity's lists.
                        VideoListAdapter videoListAdapter = new VideoListAdapter();

                        rvSPASchoolGallery.setAdapter(videoListAdapter);

                        videoListAdapter.notifyDataSetChanged();

                        Toast.makeText(SchoolPhotoActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();

                    } else if (Action.equals("delete")) {

                        Toast.makeText(SchoolPhotoActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();

                        // Relaunches this screen with the same intent and closes the current one,
                        // so the list is rebuilt from a fresh request after a delete.
                        startActivity(getIntent());
                        finish();

                    }
                } else {

                    Toast.makeText(SchoolPhotoActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<VideoListResult> call, Throwable t) {

                progressDialog.dismiss();

                Toast.makeText(SchoolPhotoActivity.this, "Internet Error..!", Toast.LENGTH_SHORT).show();

                // A failed video load closes the screen instead of offering a retry.
                finish();
            }
        });
    }

    /**
     * Start and End here are the paging bounds as strings; they hide the int fields with the same
     * names, which is why the retry call below qualifies them with SchoolPhotoActivity.this.
     */
    private void GetSchoolGallery(final String Action, String IDField, String URLField, String CreateDateField, String Status, String Start, String End) {

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.connectTimeout(60, TimeUnit.SECONDS).build();// connect timeout
        httpClient.readTimeout(60, TimeUnit.SECONDS).build();   // socket timeout
        httpClient.addInterceptor(httpLoggingInterceptor);

        Retrofit retrofit = new Retrofit.Builder()
                .client(httpClient.build())
                .baseUrl("http://preschool.example/webservices/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ApiInterface apiService = retrofit.create(ApiInterface.class);
        Call<SchoolGalleryResult> call = apiService.getSchoolGallery(Action, IDField, URLField, CreateDateField, Status, Start, End);
        call.enqueue(new Callback<SchoolGalleryResult>() {
            @Override
            public void onResponse(Call<SchoolGalleryResult> call, Response<SchoolGalleryResult> response) {

                progressDialog.dismiss();

                if (response.body() == null) {

                    onFailure(call, new HttpException(response));

                    return;
                }

                // On success the page is appended, so after two pages of ten the lists hold twenty
                // rows and the grid shows all of them.
                if (response.body().getSuccess().equals("true")) {

                    for (int i = 0; i < response.body().getData().size(); i++) {

                        idArray.add(response.body().getData().get(i).getId());

                        imageUrlArray.add(response.body().getData().get(i).getUrl());
                    }

                    // A page with ten or more rows (more than 9) may have a next page, so View
                    // More is shown; a shorter page hides it while keeping its space in the
                    // layout.
                    if (response.body().getData().size() > 9) {

                        tvSPAViewMore.setVisibility(View.VISIBLE);

                    } else {

                        tvSPAViewMore.setVisibility(View.INVISIBLE);
                    }

                    SchoolGalleryAdapter schoolGalleryAdapter = new SchoolGalleryAdapter();

                    rvSPASchoolGallery.setAdapter(schoolGalleryAdapter);

                    schoolGalleryAdapter.notifyDataSetChanged();

                } else {

                    SchoolGalleryAdapter schoolGalleryAdapter = new SchoolGalleryAdapter();

                    rvSPASchoolGallery.setAdapter(schoolGalleryAdapter);

                    schoolGalleryAdapter.notifyDataSetChanged();

                    Toast.makeText(SchoolPhotoActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<SchoolGalleryResult> call, Throwable t) {

                progressDialog.dismiss();

                // Unlike the video path, a failed photo load lets the user retry the same window.
                new MaterialDialog.Builder(SchoolPhotoActivity.this)
                        .title("Internet Error..!")
                        .content("Do you want to reload this page again...?")
                        .positiveText("YES")
                        .negativeText("NO")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                // Uses the current field values, so a retry after View More asks
                                // again for the page that failed, not for the first one.
                                GetSchoolGallery("get", "ID", "URL", "CreatedDate", "1", String.valueOf(SchoolPhotoActivity.this.Start), String.valueOf(SchoolPhotoActivity.this.End));

                                dialog.dismiss();
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                dialog.dismiss();

                                // Declining a retry closes the screen.
                                finish();
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * The dialog cannot be dismissed; its only button relaunches the activity, whose onCreate
     * checks the network again and shows this dialog again if it is still down.
     */
    public void NoConnectionPopUp() {

        new MaterialDialog.Builder(this)
                .title("No Internet Connection")
                .content("Unable to connect with server. Please check your internet connection.")
                .positiveText("TRY AGAIN")
                .cancelable(false)
                .positiveColor(getResources().getColor(R.color.colorPrimary))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        startActivity(getIntent());
                        finish();
                    }
                })
                .show();
    }

    private boolean isNetworkAvailable() {

        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        // There is no active network when this returns null, which the check below treats as
        // offline.
        NetworkInfo activeInfo = manager.getActiveNetworkInfo();

        return activeInfo != null && activeInfo.isConnected();
    }

    /**
     * Binds each photo URL into an image cell; all its data comes from the activity's lists, so a
     * new instance shows everything loaded so far.
     */
    private class SchoolGalleryAdapter extends RecyclerView.Adapter<SchoolGalleryAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.content_gallery, parent, false);

            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            // The school logo shows while the image downloads and stays if the download fails.
            Picasso.with(SchoolPhotoActivity.this)
                    .load(imageUrlArray.get(position))
                    .placeholder(R.drawable.school_logo)
                    .into(holder.ivCGLImage);

            holder.ivCGLImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(SchoolPhotoActivity.this, ViewFullImageActivity.class);

                    // The "Image" extra tells the full-screen viewer that the URL in
                    // "GalleryImage" comes from the gallery.
                    intent.putExtra("Image", "Gallery");

                    intent.putExtra("GalleryImage", imageUrlArray.get(position));

                    startActivity(intent);

                }
            });
        }

        @Override
        public int getItemCount() {

            return idArray.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            ImageView ivCGLImage;

            public ViewHolder(View v) {

                super(v);

                ivCGLImage = v.findViewById(R.id.iv_CGL_image);
            }
        }
    }

    /**
     * Shows one card per video, using a thumbnail taken from the remote file and opening a player
     * on tap.
     */
    private class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(SchoolPhotoActivity.this).inflate(R.layout.content_video_list, parent, false);

            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

            // The stored path is relative, so the base URL is prefixed; the thumbnail is built
            // while the row is being bound.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail("http://preschool.example/webservices/" + videoUrlArray.get(position), MediaStore.Images.Thumbnails.MINI_KIND);

            // The thumbnail is set as the VideoView's background, so the view shows a still frame
            // and never plays by itself.
            holder.ivCVLVideoImage.setBackgroundDrawable(new BitmapDrawable(bitmap));

            holder.cvCVLVideoCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(SchoolPhotoActivity.this, VideoPlayActivity.class);
                    // The player gets the full URL under the key "Video Path", built with the same
                    // prefix as the thumbnail.
                    intent.putExtra("Video Path", "http://preschool.example/webservices/" + videoUrlArray.get(position));
                    startActivity(intent);

                }
            });
        }

        @Override
        public int getItemCount() {

            return idVideoArray.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            CardView cvCVLVideoCardView;
            VideoView ivCVLVideoImage;

            public ViewHolder(@NonNull View itemView) {

                super(itemView);

                cvCVLVideoCardView = itemView.findViewById(R.id.cv_CVL_video_card_view);

                ivCVLVideoImage = itemView.findViewById(R.id.iv_CVL_video_image);
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Closes the screen through the default back handling and then calls finish as well.
        super.onBackPressed();

        finish();
    }

    /**
     * Every menu item, including the Up arrow enabled in onCreate, simply closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        finish();

        return true;
    }
}
