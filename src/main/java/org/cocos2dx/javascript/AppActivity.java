package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The app's start. It lays the splash over the whole window until Tool.init hides it, and hands
 * the file picker's result back to Tool.
 */
public class AppActivity extends Cocos2dxActivity {
    public static AppActivity instance;
    public static ImageView sSplashBgImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        sSplashBgImageView = new ImageView(this);
        sSplashBgImageView.setImageResource(R.drawable.splash);
        sSplashBgImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addContentView(sSplashBgImageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Tool.requestCodeReadFileCode) {
            Tool.openFileEnd(data);
        }
    }
}
