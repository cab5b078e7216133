package com.dormetix.sdk.deliveryad;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

public class ExitAdActivity extends Activity implements View.OnClickListener {

    private ImageView mImageView;

    private void error(Throwable ex){
    	L.e(ex);
    	finish();
    }
    
    private int getResId(String type,String name)
    {
        return this.getResources().getIdentifier(name, type, this.getPackageName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_ad_exit);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        }
    }

    @Override
    public void onClick(View v) {

    }

}
