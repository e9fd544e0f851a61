/*
 * Builds a fixed list of open-source notices in code and shows it in a vertical RecyclerView.
 * setWidget fills one list with a HEADER entry, eleven CONTENT entries and one FOOTER entry, in
 * that order. It then passes the list, together with the RecyclerView, to
 * OpenLiecenseRecyclerViewAdapter. Nothing is loaded from files or the network, so adding a notice
 * means adding an entry here.
 */
package com.torlevia.cmarccompany.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.torlevia.cmarccompany.R;
import com.torlevia.cmarccompany.adapter.OpenLiecenseRecyclerViewAdapter;
import com.torlevia.cmarccompany.model.OpenLiecense;

import java.util.ArrayList;

/**
 * Holds no state beyond the list, the RecyclerView and its adapter, all set once by setWidget from
 * onCreate.
 */
public class OpenLicenseActivity extends BaseActivity {

    // 오픈 소스 리스트
    ArrayList<OpenLiecense> mOpenLiecenseArray;

    // 오픈소스 리스트를 표시하는 RecyclerView
    RecyclerView rv_RecyclerView;

    // RecyclerView Adapter
    OpenLiecenseRecyclerViewAdapter mRVAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_openliecense);
        initTitle(getResources().getString(R.string.openLicense));
        initBackbutton();
        // Must run after setContentView, because setWidget looks up the RecyclerView in the
        // inflated layout.
        setWidget();
    }

    /**
     * Entries are appended as header, then content, then footer, and the adapter receives the list
     * in that order.
     */
    private void setWidget() {

        // 오픈소스 레이센스 등록
        mOpenLiecenseArray = new ArrayList<OpenLiecense>();

        // -- Apache2.0 리스트 --  //
        mOpenLiecenseArray.add(new OpenLiecense(OpenLiecense.Type.HEADER,  "Apache2.0 Liecense", "", ""));

        // -- 1. square/retrofit -- //
        String name = "square/retrofit";
        // name, url and explain are reused for every entry and each add call passes their current
        // values, so each entry has to set all three before its add.
        String url = "https://github.com/square/retrofit";
        String explain = "Copyright 2013 Square, Inc.";
        mOpenLiecenseArray.add(new OpenLiecense(OpenLiecense.Type.CONTENT, name, url, explain));

        // -- 2. square/Gson Converter -- //
         name = "square/Gson Converter";
         url = "https://github.com/square/retrofit";
         explain = "Copyright 2013 Square, Inc.";
        mOpenLiecenseArray.add(new OpenLiecense(OpenLiecense.Type.CONTENT, name, url, explain));

        // -- 3. square/okhttp -- //
         name = "square/okhttp ";
         url = "https://github.com/square/okhttp";
         explain = "Copyright 2013 Square, Inc.";
        mOpenLiecenseArray.add(new OpenLiecense(OpenLiecense.Type.CONTENT, name, url, explain));

        // -- 4. google/gson -- //
         name = "google/gson";
         url = "https://github.com/google/gson";
         explain = "Copyright 2008 Google Inc.";
        mOpenLiecenseArray.add(new OpenLiecense(OpenLiecense.Type.CONTENT, name, url, explain));

        // -- 5. bumptech/Glide -- //
         name = "bumptech/Glide";
         url = "https://github.com/bumptech/glide";
         explain = "Copyright 2014 Google, Inc. All rights reserved." + "\n" + "Copyright 2012 Jake Wharton" + "\n" + "Copyright 2011 The Android Open Source Project" + "\n" + "Copyright (c) 2013 Xcellent Creations, Inc." + "\n" + "Copyright (c) 1994 Anthony Dekker";
        mOpenLiecenseArray.add(new OpenLiecense(OpenLiecense.Type.CONTENT, name, url, explain));

        // -- 6. ongakuer/CircleIndicator -- //
         name = "ongakuer/CircleIndicator";
         url = "https://github.com/ongakuer/CircleIndicator";
         explain = "Copyright (C) 2014 relex";
        mOpenLiecenseArray.add(new OpenLiecense(OpenLiecense.Type.CONTENT, name, url, explain));

        // -- 7. zxing/zxing -- //
         name = "zxing/zxing";
         url = "https://github.com/zxing/zxing";
         explain = "Copyright 2010 ZXing authors";
        mOpenLiecenseArray.add(new OpenLiecense(OpenLiecense.Type.CONTENT, name, url, explain));

        // -- 8. hdodenhof/CircleImageView -- //
         name = "hdodenhof/CircleImageView";
         url = "https://github.com/hdodenhof/CircleImageView";
         explain = "https://github.com/hdodenhof/CircleImageView";
        mOpenLiecenseArray.add(new OpenLiecense(OpenLiecense.Type.CONTENT, name, url, explain));

        // -- 9. chrisbanes/PhotoView -- //
         name = "chrisbanes/PhotoView";
         url = "https://github.com/chrisbanes/PhotoView";
         explain = "Copyright 2017 Chris Banes";
        mOpenLiecenseArray.add(new OpenLiecense(OpenLiecense.Type.CONTENT, name, url, explain));

        // -- 10. dm77/barcodescanner -- //
         name = "dm77/barcodescanner";
         url = "https://github.com/dm77/barcodescanner";
         explain = "Copyright (c) 2014 Dushyanth Maguluru";
        mOpenLiecenseArray.add(new OpenLiecense(OpenLiecense.Type.CONTENT, name, url, explain));

        // -- 11. PhilJay/MPAndroidChart -- //
        name = "PhilJay/MPAndroidChart";
        url = "https://github.com/PhilJay/MPAndroidChart";
        explain = "Copyright 2018 Philipp Jahoda";
        mOpenLiecenseArray.add(new OpenLiecense(OpenLiecense.Type.CONTENT, name, url, explain));

        // -- 아파치 2.0 라이센스 본문 -- //
        name = "Copyright 2018 Example Company" + "\n" +
                "\n" +
                "Licensed under the Apache License, Version 2.0 (the \"License\");" + "\n" +
                "you may not use this file except in compliance with the License." + "\n" +
                "You may obtain a copy of the License at" + "\n" +
                "\n" +
                "    http://www.apache.org/licenses/LICENSE-2.0" + "\n" +
                "\n" +
                "Unless required by applicable law or agreed to in writing, software" + "\n" +
                "distributed under the License is distributed on an \"AS IS\" BASIS," + "\n" +
                "WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied." + "\n" +
                "See the License for the specific language governing permissions and" + "\n" +
                "limitations under the License.";


        // The FOOTER entry carries the whole license text in its name argument, with url and
        // explain left empty.
        url = "";
        explain = "";
        // Added last, so the license body follows all eleven content entries in the list.
        mOpenLiecenseArray.add(new OpenLiecense(OpenLiecense.Type.FOOTER, name, url, explain));


        // RecyclerView widget init
        rv_RecyclerView = (RecyclerView) findViewById(R.id.activity_openliecense_RV_RecyclerView);

        // LayoutManager 레이아웃 매니저 등록
        rv_RecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Adapter 등록
        mRVAdapter = new OpenLiecenseRecyclerViewAdapter(this, rv_RecyclerView, mOpenLiecenseArray);
        // The adapter is attached after the LinearLayoutManager is set, giving one vertical column
        // of entries.
        rv_RecyclerView.setAdapter(mRVAdapter);
    }
}
