/*
 * Login screen. On creation it tints the status bar and asks for location permissions. Each tap of
 * the connect button checks both fields, posts the credentials through a freshly built Retrofit
 * client and waits for the asynchronous reply. A 200 reply copies the LoginResult profile into the
 * "app" preferences and routes to one of three screens. A 404 shows an invalid-credentials toast,
 * and a network failure shows two toasts.
 */
package com.qualerio.vendeur;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MainActivity extends AppCompatActivity {
    private Retrofit retrofit;
    private RetrofitInterface retrofitlogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        changeColor();
        // Final so that the click listener and the nested Retrofit callback can both read and
        // write the same "app" preferences file.
        final SharedPreferences settings = getSharedPreferences("app", MODE_PRIVATE);
        // Foreground location is requested only when neither fine nor coarse location is granted,
        // so holding either one skips the dialog; request code 1 tags this request.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
        // Background location is checked and requested on its own under request code 2, right
        // after the foreground request and without waiting for its answer.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED ){
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 2);

        }
        Button connect = findViewById(R.id.connect);

        connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextInputEditText pwd_text = findViewById(R.id.user_password);
                String pwd = pwd_text.getText().toString();
                TextInputEditText user_text = findViewById(R.id.username);
                String username = user_text.getText().toString();
                // Password is checked before username, and each check returns early. So at most
                // one field shows an error per tap, and no request is sent while either field is
                // empty.
                if (TextUtils.isEmpty(pwd)) {
                    pwd_text.setError(getResources().getString(R.string.pwd_error));
                    return;
                }

                if (TextUtils.isEmpty(username)) {
                    user_text.setError(getResources().getString(R.string.pwd_error));
                    return;
                }


                // Built on every tap, so an "api_url" saved since the last attempt is picked up;
                // Gson turns the JSON reply into a LoginResult.
                retrofit = new Retrofit.Builder()
                        .baseUrl(settings.getString("api_url", "https://vendor-api.example/"))
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                retrofitlogin = retrofit.create(RetrofitInterface.class);
                // Credentials are passed to executeLogin as a map with the keys username and
                // password.
                HashMap<String, String> map = new HashMap<>();
                map.put("username", username);
                map.put("password", pwd);
                Call<LoginResult> call = retrofitlogin.executeLogin(map);

                // enqueue runs the call off the main thread, and Retrofit on Android delivers
                // onResponse and onFailure back on the main thread, so they can show toasts and
                // start activities directly.
                call.enqueue(new Callback<LoginResult>() {
                    @Override
                    public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                        // Only status codes 200 and 404 are handled; any other code returns
                        // without feedback to the user.
                        if (response.code() == 200) {
                            System.out.println("logged in ");
                            LoginResult result = response.body();
                            // Every field is staged on one editor and written by a single apply,
                            // which updates the in-memory values at once, so the next screen sees
                            // the whole profile.
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("name", result.getName());
                            System.out.println("result.getCurrency()");
                            System.out.println(result.getCurrency());
                            System.out.println("result.getCurrency()");
                            editor.putString("currency", result.getCurrency());
                            editor.putBoolean("switch",result.isCan_switch());
                            editor.putInt("current_mode",result.current_mode);
                            editor.putBoolean("view_tarif1",result.isView_tarif1());
                            editor.putBoolean("view_tarif2",result.isView_tarif2());
                            editor.putBoolean("view_tarif3",result.isView_tarif3());
                            editor.putBoolean("tva",result.isTva());
                            editor.putString("token", result.getToken());
                            editor.putString("username", result.getUsername());
                            editor.putBoolean("active", result.isActive());
                            editor.putBoolean("modify", result.isModify());
                            editor.putString("entreprise", result.getEntreprise());
                            editor.putBoolean("entreprise_active", result.isEntreprise_active());
                            editor.putBoolean("entreprise_expired", result.isEntreprise_expired());
                            editor.putString("_id", result.get_id());
                            editor.putInt("role", result.getRole());
                            // Enterprise state wins over user state: an inactive or expired
                            // enterprise routes to EntrepriseProblem even when the user is active.
                            // Example: entreprise_active true with entreprise_expired true gives
                            // EntrepriseProblem.
                            if (!result.isEntreprise_active() || result.isEntreprise_expired()) {
                                editor.putBoolean("signed", false);
                                editor.apply();
                                startActivity(new Intent(MainActivity.this, EntrepriseProblem.class));
                                // Each route finishes this activity, so Back from the next screen
                                // does not return to the login form.
                                finish();
                            } else {
                                if (!result.isActive()) {
                                    editor.putBoolean("signed", false);
                                    editor.apply();
                                    startActivity(new Intent(MainActivity.this, UserProblem.class));
                                    finish();
                                } else {
                                    editor.putBoolean("signed", true);
                                    editor.apply();
                                    startActivity(new Intent(MainActivity.this, home.class));
                                    finish();
                                }
                            }

                        } else if (response.code() == 404) {
                            Toast.makeText(MainActivity.this, getResources().getString(R.string.pwd_invalid), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<LoginResult> call, Throwable t) {
                        // Failure means no HTTP response arrived, for example with no network or
                        // an unreachable base URL; a fixed message is shown, then the exception's
                        // own message.
                        Toast.makeText(MainActivity.this, "Ops , somthing went wrong try again later: ERROR SIC-2", Toast.LENGTH_LONG).show();
                        Toast.makeText(MainActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
                        System.out.println(t.getMessage());

                    }
                });

            }
        });
    }

    /**
     * Clearing the translucent flag and enabling system bar background drawing are both needed for
     * setStatusBarColor to take effect.
     */
    void changeColor(){
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this,R.color.red));
    }
}
