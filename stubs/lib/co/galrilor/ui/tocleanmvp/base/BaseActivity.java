// Stand-in for the maker's MVP library (not served): an activity that shows bindLayout(), then runs
// initPresenter, initView and initEvent.
package co.galrilor.ui.tocleanmvp.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

public abstract class BaseActivity extends Activity {
    protected Context mContext;

    protected abstract int bindLayout();

    protected abstract void initView(View view);

    protected void initEvent() {
    }

    protected void initPresenter() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        View root = LayoutInflater.from(this).inflate(bindLayout(), null);
        setContentView(root);
        initPresenter();
        initView(root);
        initEvent();
    }
}
