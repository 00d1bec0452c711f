/*
 * Lets the user record which vaccines a household's animals received and send them to a web
 * service. On start it reads the household id from the launching intent, builds the server base
 * address, and runs AsyEditVillage to fetch and show that household's details. The four picker
 * methods fill the vaccine text fields from fixed lists. btn_save copies those fields into string
 * fields and, after confirmation, AsyVaccine posts them with the household id. Both tasks send
 * requests the same way, treat a null reply as a server error, and hold their progress dialog in a
 * field until the result arrives.
 */
package com.example.samartjarates.vaccine;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddVaccine extends AppCompatActivity {

    /**
     * Header labels, filled only by AsyEditVillage once the household lookup succeeds.
     */
    TextView t_name_number,t_name,t_moo,t_name_private;
    /**
     * ip is the server base prefix and h_id the household key sent in both requests; the v_
     * strings are a snapshot taken by btn_save and read later on the AsyVaccine background thread.
     */
    String ip, h_id, v_dog, v_mav, v_ko, v_kay;
    IPAddress ipAddress;
    /**
     * pDialog belongs to AsyEditVillage and pDialog2 to AsyVaccine; each is created in
     * onPreExecute and dismissed in every branch of the matching onPostExecute.
     */
    ProgressDialog pDialog,pDialog2;
    EditText txt_v_dog, txt_v_mav, txt_v_ko, txt_v_kay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vaccine);
        getSupportActionBar().hide();

        // ip must be set before any task object is built, because both tasks compose their url in
        // field initializers at construction time.
        ipAddress = new IPAddress();
        ip = ipAddress.IPAddress();
        // Read once here and reused unchanged by both the lookup and the save request.
        h_id = getIntent().getStringExtra("h_id");

        t_name_number = findViewById(R.id.t_name_number);
        t_name = findViewById(R.id.t_name);
        t_moo = findViewById(R.id.t_moo);
        t_name_private = findViewById(R.id.t_name_private);

        txt_v_dog = findViewById(R.id.txt_v_dog);
        txt_v_mav = findViewById(R.id.txt_v_mav);
        txt_v_ko = findViewById(R.id.txt_v_ko);
        txt_v_kay = findViewById(R.id.txt_v_kay);

        // Runs on every onCreate, so recreating the activity fetches the household details again.
        new AsyEditVillage().execute();


    }


    /**
     * Leaves immediately, with no confirmation, unlike btn_back.
     */
    public void back(View v){
        onBackPressed();

    }

    // Picks the vaccine given to dogs
    public void a1(View v){
        final CharSequence[] datas1 = {"วัคซีนป้องกันโรคหวัดและหลอดลมอักเสบ","วัคซีนป้องกันโรคไข้หัดสุนัข","วัคซีนป้องกันโรคลำไส้อักเสไข้หัดสุนัข",
                "วัคซีนป้องกันโรคเลปโตสไปโรซิสและโรคพิษสุนัขบ้ำ","วัคซีนรวมป้องกันทุกโรค"};

        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle("วัคซีนที่ได้รับสำหรับสุนัข");
        builder1.setItems(datas1,new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row's index into datas1, so the field gets that exact entry
                // and any earlier text is replaced.
                txt_v_dog.setText(datas1[which]);

            }
        });
        builder1.show();
    }

    // Picks the vaccine given to cats
    public void a2(View v){
        final CharSequence[] datas2 = {"วัคซีนป้องกันโรคไข้หัดแมว โรคหวัดติดต่อ","วัคซีนป้องกันโรคลิวคีเมีย",
                "วัคซีนป้องกันโรคพิษสุนัขบ้า","วัคซีนป้องกันโรคภูมิคุ้มกันบกพร่อง (เอดส์แมว)","วัคซีนรวม ป้องกันทุกโรค" };

        AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
        builder2.setTitle("วัคซีนที่ได้รับสำหรับแมว");
        builder2.setItems(datas2,new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                txt_v_mav.setText(datas2[which]);

            }
        });
        builder2.show();
    }

    // Picks the vaccine given to cattle
    public void a3(View v){
        // The same five entries appear in a4; the two pickers differ only in dialog title and
        // target field.
        final CharSequence[] datas3 = {"วัคซีนป้องกันโรคปำกและเท้ำเปื่อย","วัคซีนป้องกันโรคบรูเชลโลชีส",
                "วัคซีนป้องกันโรคแบลคเลก","วัคซีนป้องกันโรคแอนแทรกช์","วัคซีนป้องกันโรคเฮโมรำยิกเชพติชีเมีย"};

        AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
        builder3.setTitle("วัคซีนที่ได้รับสำหรับโค");
        builder3.setItems(datas3,new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                txt_v_ko.setText(datas3[which]);

            }
        });
        builder3.show();
    }

    // Picks the vaccine given to buffaloes
    public void a4(View v){
        final CharSequence[] datas4 = {"วัคซีนป้องกันโรคปำกและเท้ำเปื่อย","วัคซีนป้องกันโรคบรูเชลโลชีส",
                "วัคซีนป้องกันโรคแบลคเลก","วัคซีนป้องกันโรคแอนแทรกช์","วัคซีนป้องกันโรคเฮโมรำยิกเชพติชีเมีย"};

        AlertDialog.Builder builder4 = new AlertDialog.Builder(this);
        builder4.setTitle("วัคซีนที่ได้รับสำหรับกระบือ");
        builder4.setItems(datas4,new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                txt_v_kay.setText(datas4[which]);

            }
        });
        builder4.show();
    }

    public void btn_save(View v) {
        // Values are captured when the button is tapped; an untouched field is sent as an empty
        // string.
        v_dog = txt_v_dog.getText().toString();
        v_mav = txt_v_mav.getText().toString();
        v_ko = txt_v_ko.getText().toString();
        v_kay = txt_v_kay.getText().toString();

        // Not cancelable, so only a button closes it; only the positive button starts an upload,
        // and each such tap starts a new AsyVaccine.
        new android.app.AlertDialog.Builder(AddVaccine.this)
                .setTitle("แจ้งเตือน")
                .setCancelable(false)
                .setMessage("ยืนยันการบันทึกการรับวัคซีน?")
                .setPositiveButton("ตกลง", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        new AsyVaccine().execute();
                    }
                })
                .setNegativeButton("ยกเลิก", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                }).show();

    }//btn_save

    public void btn_back(View v){
        // Same non-cancelable confirmation pattern as btn_save, but the positive button closes the
        // screen without sending anything.
        new android.app.AlertDialog.Builder(AddVaccine.this)
                .setTitle("แจ้งเตือน")
                .setCancelable(false)
                .setMessage("ยกเลิกการบันทึกการรับวัคซีน?")
                .setPositiveButton("ตกลง", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        onBackPressed();
                    }
                })
                .setNegativeButton("ยกเลิก", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                }).show();
    }//btn_back


    public class AsyEditVillage extends AsyncTask<String,Void,String> {
        String r;
        JSONArray jsonArray;
        JSONObject jsonObject;
        /**
         * Plain concatenation inserts no separator, so any trailing slash must already be part of
         * ip.
         */
        String url = ip+"vaccine/ServiceAndroid/editVillage.php";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(AddVaccine.this);
            pDialog.setMessage("กรุณารอซักครู่ ....");
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            OkHttpClient okHttpClient = new OkHttpClient();
            // The lookup sends only the household id as a form field.
            RequestBody formBody = new FormBody.Builder()
                    .add("h_id", h_id)
                    .build();
            Request request = new Request.Builder().
                    url(url).
                    post(formBody).
                    build();
            try {
                Response response = okHttpClient.newCall(request).execute();
                // A non-success status sets r to null and closes the response; an IOException
                // leaves r at its starting null, so both failures reach the Server Error branch.
                if (response.isSuccessful()) {
                    r = response.body().string();
                } else {
                    r = null;
                    response.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return r;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Checks the field r, which holds the same value passed in as s.
            if (r != null) {
                try {
                    // The reply must be a JSON array and only its first object is used; an empty
                    // array or a missing key throws JSONException, which closes the dialog without
                    // a toast and leaves the labels as the layout set them.
                    jsonArray = new JSONArray(r);
                    jsonObject = jsonArray.getJSONObject(0);
                    String name_number = jsonObject.getString("h_name_number");
                    String name = jsonObject.getString("h_name");
                    String moo = jsonObject.getString("h_moo");
                    String name_private = jsonObject.getString("h_name_private");

                    // Each label gets a fixed caption followed by the server value.
                    t_name_number.setText("บ้านเลขที่ : "+name_number);
                    t_name.setText("ชื่อหมู่บ้าน : "+name);
                    t_moo.setText("หมู่ที่ : "+moo);
                    t_name_private.setText("เจ้าของบ้าน : "+name_private);

                    pDialog.dismiss();

                } catch (JSONException e) {
                    pDialog.dismiss();
                    e.printStackTrace();
                }
            } else {
                pDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Server Error", Toast.LENGTH_SHORT).show();
            }

        }//onPost

    }//AsyEditVillage

    public class AsyVaccine extends AsyncTask<String,Void,String> {
        String r;
        JSONObject jo;
        /**
         * Built from ip when the task is constructed, in the positive-button handler of btn_save.
         */
        String url = ip+"vaccine/ServiceAndroid/saveVaccine.php";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog2 = new ProgressDialog(AddVaccine.this);
            pDialog2.setMessage("กรุณารอซักครู่ ....");
            pDialog2.show();
        }

        @Override
        protected String doInBackground(String... params) {
            OkHttpClient okHttpClient = new OkHttpClient();
            // Sends the household id plus the four vaccine strings captured by btn_save, not the
            // fields' current text.
            RequestBody formBody = new FormBody.Builder()
                    .add("h_id", h_id)
                    .add("v_dog", v_dog)
                    .add("v_mav", v_mav)
                    .add("v_ko", v_ko)
                    .add("v_kay", v_kay)
                    .build();
            Request request = new Request.Builder().
                    url(url).
                    post(formBody).
                    build();
            try {
                Response response = okHttpClient.newCall(request).execute();
                // Same failure handling as the lookup task: a non-success status or an IOException
                // both leave r null.
                if (response.isSuccessful()) {
                    r = response.body().string();
                } else {
                    r = null;
                    response.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return r;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (r != null) {
                try {
                    // The reply must be a JSON object with a "show_data" string. If parsing fails,
                    // the dialog closes and the screen stays open with the "Server Error" toast.
                    jo = new JSONObject(r);
                    String show_data = jo.getString("show_data");

                    // The server's show_data text is shown as the result message before the screen
                    // closes.
                    Toast.makeText(getApplicationContext(), show_data, Toast.LENGTH_SHORT).show();
                    // Leaves the screen once the save is acknowledged; pDialog2 is dismissed after
                    // this call.
                    onBackPressed();
                    pDialog2.dismiss();

                } catch (JSONException e) {
                    pDialog2.dismiss();
                    Toast.makeText(getApplicationContext(), "Server Error", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } else {
                // Reached on a non-success status or a network failure; the screen stays open so
                // the user can try saving again.
                pDialog2.dismiss();
                Toast.makeText(getApplicationContext(), "Server Error", Toast.LENGTH_SHORT).show();
            }

        }//onPost

    }//AsyVaccine


}
