/*
 * Live contact search. Each edit of the search box either clears the results (empty text) or sends
 * the text to the person search API, and every returned person is wrapped as a ConcatShowBean of
 * type 10000 for ConcatAdapter. Tapping a result opens the chat screen for that person's user ID.
 * The clear icon empties the box, which in turn runs the empty-text branch.
 */
package com.velvitra.oa.pages.concat;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.velvitra.oa.R;
import com.velvitra.oa.bean.ConcatBean;
import com.velvitra.oa.bean.ConcatShowBean;
import com.velvitra.oa.net.Api;
import com.velvitra.oa.pages.RNActivity;
import com.velvitra.oa.pages.base.BaseActivity;
import com.velvitra.oa.pages.concat.adapter.ConcatAdapter;
import com.velvitra.oa.pages.view.FontIconTextView;
import com.tencent.qcloud.tuicore.net.ApiResponse;
import com.tencent.qcloud.tuicore.net.retorfit.ApiService;
import com.tencent.qcloud.tuicore.net.retorfit.CustomCallback;

import java.util.ArrayList;
import java.util.List;

public class ConcatSearchActivity extends BaseActivity {
    private EditText evSearch;
    private FontIconTextView tvInputClear;
    private RecyclerView recyclerConcat;
    private ConcatAdapter concatAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_concat_search);
        ImmersionBar.with(this)
                .titleBarMarginTop(findViewById(R.id.toolbar))
                .statusBarDarkFont(true)
                .init();
        findViewById(R.id.viewGoBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvInputClear = findViewById(R.id.tvInputClear);
        evSearch = findViewById(R.id.evSearch);
        // Focuses the search box so typing can start at once.
        evSearch.requestFocus();
        recyclerConcat = findViewById(R.id.recyclerConcat);
        recyclerConcat.setLayoutManager(new LinearLayoutManager(this));
        concatAdapter = new ConcatAdapter();
        recyclerConcat.setAdapter(concatAdapter);
        concatAdapter.setOnItemClickListener((adapter, view, position) -> {
            RNActivity.startActivity(ConcatSearchActivity.this, concatAdapter.getItem(position).getPersonBean().getUserId(), RNActivity.TYPE_TO_USER_PAGE);
        });
        tvInputClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which hides the icon and clears the
                // results, so no separate reset is needed here.
                evSearch.setText("");
            }
        });

        evSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text sends no request and shows an empty list.
                if (s.toString().isEmpty()) {
                    tvInputClear.setVisibility(View.GONE);
                    concatAdapter.setList(new ArrayList<>());

                } else {
                    // Changes the icon only when it is hidden, so visibility is not reset on every
                    // keystroke.
                    if (tvInputClear.getVisibility() == View.GONE) {
                        tvInputClear.setVisibility(View.VISIBLE);
                    }

                    // Sends one request for every non-empty edit, with no delay and no cancelling
                    // of earlier requests.
                    personSelectorSearch(s.toString());
                }

            }
        });


    }

    /**
     * Turns each person in the response into one row, all with type 10000, and replaces the whole
     * result list with them, unless the search text has changed since the request was sent.
     */
    private void personSelectorSearch(String searchName) {
        ApiService.create(Api.class).personSelectorSearch(searchName).enqueue(new CustomCallback<ApiResponse<ConcatBean>>() {
            @Override
            protected void onSuccess(ApiResponse<ConcatBean> response) {
                if (!searchName.equals(evSearch.getText().toString())) {
                    return;
                }
                List<ConcatShowBean> listItem = new ArrayList<>();
                for (int i = 0; i < response.getData().getPerson().size(); i++) {
                    ConcatShowBean concatShowBean = new ConcatShowBean();
                    concatShowBean.setType(ConcatShowBean.TYPE_PERSON);
                    concatShowBean.setPersonBean(response.getData().getPerson().get(i));
                    listItem.add(concatShowBean);

                }

                concatAdapter.setList(listItem);
            }
        });
    }
}
