// Stand-in for the QR scanner activity of the vendor's zxing demo module (com.gym.zxingdemo), which
// no registry serves. There is no camera here: the code is typed in.
package com.gym.zxingdemo.zxing.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Takes the text of a code from a field; the button returns it as RESULT_OK with the extra
 * "result", as a scan would. Back returns RESULT_CANCELED.
 */
public class CaptureActivity extends Activity {

    private EditText mCodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mCodeView = new EditText(this);
        mCodeView.setHint("二维码内容");
        root.addView(mCodeView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        Button scanButton = new Button(this);
        scanButton.setText("扫描");
        root.addView(scanButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("result", mCodeView.getText().toString());
                data.putExtras(bundle);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        setContentView(root);
    }
}
