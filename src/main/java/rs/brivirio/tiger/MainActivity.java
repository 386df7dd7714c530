/*
 * Marks the application object (cast to App) as system-ready, starts WebMainActivity, then
 * finishes itself so it leaves no screen behind.
 */
package rs.brivirio.tiger;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((App)(getApplicationContext())).setSystemReady(true);

        startActivity(new Intent(this, WebMainActivity.class));
        finish();
    }
}
