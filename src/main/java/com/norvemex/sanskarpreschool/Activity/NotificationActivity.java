/*
 * Loads a student's notifications from a web service in pages and shows them in a vertical list.
 * Each successful response is appended to seven parallel lists that the inner adapter reads by
 * position, so the screen keeps every page loaded so far. The "view more" link moves the paging
 * window forward by ten and runs the same request again. When there is no network or a request
 * fails, a blocking dialog appears, and its retry button restarts the activity from its first
 * page.
 */
package com.norvemex.sanskarpreschool.Activity;

import android.app.ProgressDialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.norvemex.sanskarpreschool.ApiInterface;
import com.norvemex.sanskarpreschool.R;
import com.norvemex.sanskarpreschool.Results.NotificationResult;
import com.norvemex.sanskarpreschool.Util;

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

public class NotificationActivity extends AppCompatActivity {

    private TextView tvNAViewMore;
    private RecyclerView rvNANotificationList;

    private LinearLayoutManager llmNotificationList;

    /**
     * These lists are parallel: index i in each one describes the same notification. They are only
     * ever appended to, so each new page lands after the earlier ones. The adapter reads the date
     * and text lists, and takes its item count from the ID list.
     */
    private ArrayList<String> notifIDArray = new ArrayList<>();
    private ArrayList<String> notifClassIDArray = new ArrayList<>();
    private ArrayList<String> notifStudentIDArray = new ArrayList<>();
    private ArrayList<String> notifStudentNameArray = new ArrayList<>();
    private ArrayList<String> notifTeacherIDArray = new ArrayList<>();
    private ArrayList<String> notifNotificationArray = new ArrayList<>();
    private ArrayList<String> notifDateArray = new ArrayList<>();

    /**
     * Paging window sent to the service as strings. The first request uses 0 and 10, and after one
     * "view more" click it uses 10 and 20.
     */
    private int Start = 0;
    private int End = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Notification List");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        initView();

        // Stays hidden until a response brings back more than nine items.
        tvNAViewMore.setVisibility(View.GONE);

        if (!isNetworkAvailable()) {
            NoConnectionPopUp();
        } else {
            // "get_student" is the only mode whose results the callback stores and lists.
            Notification("get_student","NA","NA",Util.StudentID,"NA","NA","NA","NA","NA");
        }

        tvNAViewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both bounds move together, so the window always spans ten.
                Start = Start + 10;
                End = End + 10;

                Notification("get_student","NA","NA",Util.StudentID,"NA","NA","NA","NA","NA");
            }
        });
    }

    private void initView() {

        tvNAViewMore = findViewById(R.id.tv_NA_view_more);
        rvNANotificationList = findViewById(R.id.rv_NA_notification_list);

        llmNotificationList = new LinearLayoutManager(NotificationActivity.this, LinearLayoutManager.VERTICAL, false);
        rvNANotificationList.setLayoutManager(llmNotificationList);
    }

    private void Notification(final String coming_from, String ID, String ClassID, String StudentID, String TeacherID, String HomeworkID, String UserType, String value7, String Month) {

        // The dialog cannot be dismissed by the user. It closes in both onResponse and onFailure,
        // so every request ends with it gone.
        final ProgressDialog progressDialog = new ProgressDialog(NotificationActivity.this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // BODY level logs full request and response bodies.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The timeouts stay on this builder, so they apply to the client built for Retrofit below.
        builder.connectTimeout(60, TimeUnit.SECONDS).build();
        builder.readTimeout(60, TimeUnit.SECONDS).build();
        builder.addInterceptor(httpLoggingInterceptor);
        Retrofit retrofit = new Retrofit.Builder()
                .client(builder.build())
                .baseUrl("http://kids-portal.example/webservices/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ApiInterface service = retrofit.create(ApiInterface.class);

        // value7 is not sent to the service
        Call<NotificationResult> call = service.notification(coming_from, ID, ClassID, StudentID, TeacherID, HomeworkID, UserType, Month, String.valueOf(Start), String.valueOf(End));

        // The call runs asynchronously. Retrofit delivers these callbacks on the Android main
        // thread, which is why they can touch views directly.
        call.enqueue(new Callback<NotificationResult>() {
            @Override
            public void onResponse(Call<NotificationResult> call, Response<NotificationResult> response) {
                progressDialog.dismiss();
                // A missing body, as with a non-2xx status, is sent through onFailure so that it
                // shows the same retry dialog.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                if(response.body().getSuccess().equals("true")) {
                    Toast.makeText(NotificationActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();

                    if(coming_from.equals("get_student")) {
                        for (int i=0;i<response.body().getData().size();i++) {
                            notifIDArray.add(response.body().getData().get(i).getId());
                            notifClassIDArray.add(response.body().getData().get(i).getClass_id());
                            notifStudentIDArray.add(response.body().getData().get(i).getStudent_id());
                            notifStudentNameArray.add(response.body().getData().get(i).getStudent_name());
                            notifTeacherIDArray.add(response.body().getData().get(i).getTeacher_id());
                            notifNotificationArray.add(response.body().getData().get(i).getDescription());
                            notifDateArray.add(response.body().getData().get(i).getDate_notif());
                        }

                        // A page of ten items suggests more may exist. For example, 10 items show
                        // the link, while 7 items hide it; INVISIBLE keeps its layout space,
                        // unlike the GONE set at startup.
                        if(response.body().getData().size() > 9) {
                            tvNAViewMore.setVisibility(View.VISIBLE);
                        } else {
                            tvNAViewMore.setVisibility(View.INVISIBLE);
                        }

                        // A fresh adapter over the accumulated lists redraws the whole list. After
                        // a second page of ten it shows all 20 items.
                        NotificationListAdapter notificationListAdapter = new NotificationListAdapter();
                        rvNANotificationList.setAdapter(notificationListAdapter);
                        notificationListAdapter.notifyDataSetChanged();
                    }
                }else{
                    Toast.makeText(NotificationActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();

                    // The lists are untouched here, so any earlier pages stay on screen.
                    NotificationListAdapter notificationListAdapter = new NotificationListAdapter();
                    rvNANotificationList.setAdapter(notificationListAdapter);
                    notificationListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<NotificationResult> call, Throwable t) {
                progressDialog.dismiss();
                NoConnectionPopUp();
            }
        });
    }

    /**
     * The retry button relaunches this activity with its own intent and finishes the current one.
     * This resets the lists and the paging window to the first page.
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
                    public void onClick(MaterialDialog dialog, DialogAction which) {


                        startActivity(getIntent());
                        finish();

                    }
                })
                .show();
    }

    /**
     * A null active network, as in airplane mode, counts as no connection.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    /**
     * Every menu item, including the toolbar up arrow, just closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    /**
     * Builds one row per stored notification, showing its date and text.
     */
    private class NotificationListAdapter extends RecyclerView.Adapter<NotificationListAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(NotificationActivity.this);

            View view = inflater.inflate(R.layout.content_notification_list, parent, false);

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            // The row position indexes directly into the shared parallel lists.
            holder.tvCNLDate.setText("Date : "+notifDateArray.get(position));
            holder.tvCNLNotification.setText(notifNotificationArray.get(position));
        }

        @Override
        public int getItemCount() {
            // The count comes from the ID list, which grows in step with the date and text lists
            // read above.
            return notifIDArray.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvCNLDate;
            TextView tvCNLNotification;

            public ViewHolder(View itemView) {
                super(itemView);

                tvCNLDate = itemView.findViewById(R.id.tv_CNL_date);
                tvCNLNotification = itemView.findViewById(R.id.tv_CNL_notification);
            }
        }
    }
}
