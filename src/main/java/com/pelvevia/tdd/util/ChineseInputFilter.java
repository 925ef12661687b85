package com.pelvevia.tdd.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class ChineseInputFilter implements TextWatcher {

    private EditText editText=null;
    private String nonChineseRegex="[^\u4e00-\u9fa5]";//需要过滤的内容(不包括中文)
    private String filterRegex;

    public ChineseInputFilter(EditText editText) {
        this.editText = editText;
        filterRegex = nonChineseRegex;
    }

    private String removeByRegex(String regex, String str) {
        return str.replaceAll(regex, "");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String input=s.toString();
        String replaced = removeByRegex(filterRegex,input);
        // Detaching first stops the replace below from calling afterTextChanged again. For input
        // "ab中1" the buffer becomes "中".
        editText.removeTextChangedListener(this);
        s.replace(0, s.length(), replaced.trim());//将过滤好的字符添入
        editText.addTextChangedListener(this);
    }
}
