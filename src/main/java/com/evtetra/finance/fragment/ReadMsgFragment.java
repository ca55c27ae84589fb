/*
 * Shows one system message taken from the fragment's arguments and posts its id to the server's
 * read-message endpoint. onCreateView looks up the two text views, and onActivityCreated then
 * fills them and sends the request with the user's cookie through the host MsgActivity. ReadMsgReq
 * reacts only to a non-zero code, by showing the server's message.
 */
package com.evtetra.finance.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.evtetra.finance.R;
import com.evtetra.finance.activity.MsgActivity;
import com.evtetra.finance.bean.SmsCodeBean;
import com.evtetra.finance.bean.SystemMessagesEntity;
import com.evtetra.finance.bean.User;
import com.evtetra.finance.network.PostRequest;
import com.evtetra.finance.network.ResponseListener;
import com.evtetra.finance.utils.ApiParams;
import com.evtetra.finance.utils.FinanceAPI;
import com.evtetra.finance.utils.Log;
import com.evtetra.finance.utils.ToastUtlis;
import com.android.volley.VolleyError;

/**
 * description:已读信息
 */
public class ReadMsgFragment extends Fragment {
    private TextView contentTv;
    private TextView dateTv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_read_msg, null);
        initView(view);
        Log.i("ReadMsgFragment");
        return view;
    }

    private void initView(View view) {
        contentTv = (TextView) view.findViewById(R.id.data);
        dateTv = (TextView) view.findViewById(R.id.date);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        performTask();
    }

    private void performTask() {
        // The arguments must hold a parcelable under "data"; without one entity is null and the
        // next line throws.
        SystemMessagesEntity entity = getArguments().getParcelable("data");
        contentTv.setText(entity.getContent());
        dateTv.setText(entity.getTime());
        String url = new StringBuffer(FinanceAPI.FINANCE_URL).append(FinanceAPI.READ_MESSAGE).toString();
        ApiParams header = new ApiParams().with("cookie", new User(getActivity()).getCookie());
        // The message id is sent as a decimal string under messageId.
        ApiParams params = new ApiParams().with("messageId", String.valueOf(entity.getId()));
        PostRequest<SmsCodeBean> request = new PostRequest<>(url, params, header, new TypeToken<SmsCodeBean>() {}.getType(), new ReadMsgReq());
        ((MsgActivity) getActivity()).executeRequest(request);
    }

    class ReadMsgReq extends ResponseListener<SmsCodeBean> {

        @Override
        public void onStart() {

        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
        }

        @Override
        public void onResponse(SmsCodeBean response) {
            super.onResponse(response);
            int code = response.getCode();
            // Code 0 shows nothing; other codes toast the server's message only when it is
            // non-empty.
            if (code != 0) {
                String msg = response.getMsg();
                if(!TextUtils.isEmpty(msg)){
                    ToastUtlis.makeTextShort(getActivity(), msg);
                }
            }
        }
    }
}
