/*
 * Logs a user in against the remote API and, on success, opens the main smartsales screen. The
 * button handler reads the trimmed user and password and calls UserFunctions.loginUser on the UI
 * thread, waiting for the reply. If the reply's realizado field is SI, it passes the credentials,
 * plus store, warehouses, modules and route from the reply, as extras and finishes itself.
 * Otherwise it stays and shows an error.
 */
package com.talrano.smartsales;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talrano.autoshow.R;
import com.talrano.smartsales.library.UserFunctions;

import org.json.JSONObject;

public class LoginActivity extends Activity {

    EditText inputUser, inputPassword;
    TextView loginErrorMsg;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        inputUser = (EditText) findViewById(R.id.loginUser);
        inputPassword = (EditText) findViewById(R.id.loginPassword);
        loginErrorMsg = (TextView) findViewById(R.id.login_error);
        Button btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String usuario = inputUser.getText().toString().trim();
                String password = inputPassword.getText().toString().trim();
                JSONObject json = new UserFunctions().loginUser(usuario, password);
                // optString returns an empty string for a missing field. So the empty object that
                // UserFunctions returns after any failure goes to the error branch.
                if (json.optString("realizado").trim().equals("SI")) {
                    Intent i = new Intent(getApplicationContext(), smartsales.class);
                    i.putExtra("LOGINUSER", usuario);
                    i.putExtra("password", password);
                    i.putExtra("codtienda", json.optString("codtienda"));
                    i.putExtra("bodegas", json.optString("bodegas"));
                    i.putExtra("modulos", json.optString("modulos"));
                    i.putExtra("RUTA", json.optString("ruta"));
                    startActivity(i);
                    finish();
                } else {
                    // The no-connection text shows only when the reply has no mensaje field, as
                    // with that empty object.
                    loginErrorMsg.setText(json.optString("mensaje", "No hay conexion con el portal"));
                }
            }
        });
    }
}
