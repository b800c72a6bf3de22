package com.rentevik.yge8;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as Android does, with Robolectric as the host: saves the server given as
 * -Dserver=host:port the way Activity_Setting does, launches Activity_Login, prints what the
 * screen shows and saves a picture of it as target/login.png. Not part of the test run:
 * mvn -q test -Dtest=AppLauncher -Dserver=127.0.0.1:8080
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        String[] server = System.getProperty("server", "127.0.0.1:8080").split(":");
        CommonCls.TSettingItem item = new CommonCls.TSettingItem();
        item.server_scheme = "本机";
        item.server_host = server[0];
        item.server_port = server[1];
        Activity_Setting.saveSetting(item);
        View screen = Robolectric.buildActivity(Activity_Login.class).setup().get().getWindow().getDecorView();
        show(screen);
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/login.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved as target/login.png");
    }

    static void show(View v) {
        if (v instanceof TextView && v.isShown()) {
            TextView t = (TextView) v;
            System.out.println(t.getClass().getSimpleName() + ": " + (t.getText().length() > 0 ? t.getText() : "[" + t.getHint() + "]"));
        } else if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                show(((ViewGroup) v).getChildAt(k));
            }
        }
    }
}
