/*
 * Opens a text editor that is filled from the "data" extra of the starting intent, with the cursor
 * placed after the last character.
 */
package com.quavator.huaningnews.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.quavator.huaningnews.R;

//文章编辑页面
public class EditorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        String data = getIntent().getStringExtra("data");
        EditText editorEt = (EditText) findViewById(R.id.editor_et);
        if (data != null) {
            editorEt.setText(data);
            // The cursor goes to the end: for "正文" the length is 2, so the caret sits after both
            // characters; a null extra leaves the field empty.
            editorEt.setSelection(data.length());
        }
    }
}
