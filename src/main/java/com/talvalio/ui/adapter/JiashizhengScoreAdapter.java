/*
 * Drives a score list built from string maps; each map's TYPE value picks one of three layouts
 * inside a single inflated row: a title row, a score row with name and score, or an add row.
 * Tapping a score row toggles its DELETE flag, which swaps the score for a delete button. Tapping
 * that button runs a background delete through AddCarApi under a progress dialog. On success the
 * row is removed, the list redrawn and the remaining score rows written to the local store.
 * Redraws go through listAdapter, so setMyAdapter must be called before any tap that refreshes.
 */
package com.talvalio.ui.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarinor.applib.dialog.DialogUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.talvalio.R;
import com.talvalio.http.network.AddCarApi;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.JiashizhengScore;
import com.talvalio.model.manager.JiashizhengScoreManager;
import com.talvalio.ui.activity.QueryScoreActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JiashizhengScoreAdapter extends ArrayAdapter {

    private static final String Tag = "JiashizhengScoreAdapter";

    private LayoutInflater inflater;

    /**
     * Rows are read from this list, not from ArrayAdapter's own storage; getCount, getView and the
     * listeners all use it, so setListData takes effect for them on the next refresh.
     */
    List<Map<String, String>> list;

    private int resource;

    /**
     * Adapter notified after a delete or a flag toggle; it is set through setMyAdapter.
     */
    private JiashizhengScoreAdapter listAdapter;

    private Activity activity;

    private Context context;

    public static final String ID = "id";//Id

    public static final String NAME = "name";//姓名

    public static final String SCORE = "score";//分数

    /**
     * Values are the strings "true" or "false"; only "true" shows the delete button.
     */
    public static final String DELETE = "delete";//是否显示删除按钮

    public static final String TYPE = "type";//记录类型，0表示标题栏，1表示分数栏，2表示增加栏

    public static final String titleLine = "0";//标题栏

    public static final String contentLine = "1";//有分数的那一栏

    public static final String addLine = "2";//增加一栏

    /**
     * Shared between the click that opens it and the delete task that dismisses it.
     */
    ProgressDialog compressImagePD = null;

    public JiashizhengScoreAdapter(Context context, int resource, List objects, Activity act) {
        super(context, resource, objects);
        this.inflater = LayoutInflater.from(context);
        this.resource = resource;
        this.list = objects;
        this.context = context;
        this.activity = act;
    }

    public void setListData(List<Map<String, String>> list) {
        this.list = list;
    }

    public List<Map<String, String>> getListData() {
        return list;
    }

    public void setMyAdapter(JiashizhengScoreAdapter adapter) {
        this.listAdapter = adapter;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the row map; use getListData to reach the row
        // data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.view_adapter_score_item, null);

            holder = new ViewHolder();
            holder.titleRl = (RelativeLayout) convertView.findViewById(R.id.rl_title);
            // Only the three row containers are cached; the score row's text views are looked up
            // again on each bind below.
            holder.scoreRl = (RelativeLayout) convertView.findViewById(R.id.rl_score);
            holder.addRl = (RelativeLayout) convertView.findViewById(R.id.rl_add);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String type = list.get(position).get(TYPE);

        // A TYPE that matches none of the three constants leaves the recycled row's earlier
        // visibility and listeners in place.
        if (titleLine.equals(type)) {
            holder.titleRl.setVisibility(View.VISIBLE);
            holder.scoreRl.setVisibility(View.GONE);
            holder.addRl.setVisibility(View.GONE);

        } else if (addLine.equals(type)) {
            holder.titleRl.setVisibility(View.GONE);
            holder.scoreRl.setVisibility(View.GONE);
            holder.addRl.setVisibility(View.VISIBLE);
            RlListener rll = new RlListener(position);

            // Each listener holds the position from bind time and is replaced whenever the row is
            // bound again after a refresh.
            holder.addRl.setOnClickListener(rll);

        } else if (contentLine.equals(type)) {
            holder.titleRl.setVisibility(View.GONE);
            holder.scoreRl.setVisibility(View.VISIBLE);
            holder.addRl.setVisibility(View.GONE);
            holder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
            holder.scoreTv = (TextView) convertView.findViewById(R.id.tv_score);
            holder.deleteTv = (TextView) convertView.findViewById(R.id.tv_delete);

            String deleteFlag = list.get(position).get(DELETE);
            String name = list.get(position).get(NAME);
            String score = list.get(position).get(SCORE);
            holder.scoreTv.setText(score);
            holder.nameTv.setText(name);

            // Delete mode swaps the score text for the delete button; any other value, including a
            // missing key, shows the score.
            if ("true".equals(deleteFlag)) {//显示为可删除状态
                holder.deleteTv.setVisibility(View.VISIBLE);
                holder.scoreTv.setVisibility(View.GONE);

                TextListener tl = new TextListener(position);
                holder.deleteTv.setOnClickListener(tl);
            } else {
                holder.deleteTv.setVisibility(View.GONE);
                holder.scoreTv.setVisibility(View.VISIBLE);
            }

            RlListener rll = new RlListener(position);
            holder.scoreRl.setOnClickListener(rll);
        }
        return convertView;
    }

    class ViewHolder {

        RelativeLayout titleRl;

        TextView titleTv;

        RelativeLayout scoreRl;

        RelativeLayout addRl;

        TextView nameTv;

        TextView scoreTv;

        TextView deleteTv;

        ImageView add;

    }

    private class TextListener implements View.OnClickListener {

        int position;

        public TextListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // A dialog is shown only if none exists or the last one is no longer showing, so
            // repeated taps do not stack dialogs.
            if (compressImagePD == null || !compressImagePD.isShowing()) {
                compressImagePD = DialogUtils.showProgressDialog(activity, "", "正在查分");
            }
            new deleteScoreTask().execute(position);
        }

    }

    /**
     * Takes the row position as its only parameter, keeps it for onPostExecute, and returns the
     * server response.
     */
    class deleteScoreTask extends AsyncTask<Integer, Integer, BaseResponse> {

        private Long waitTime;

        private int position;

        @Override
        protected void onPreExecute() {
            // The start time is taken on the main thread before the request; doInBackground turns
            // it into elapsed time.
            waitTime = System.currentTimeMillis();
        }

        @Override
        protected BaseResponse doInBackground(Integer... params) {
            position = params[0];
            BaseResponse res = AddCarApi.deleteScore(list.get(position).get(ID));
            if (compressImagePD != null) {
                // If the request took under 1000 ms, the thread sleeps for a further full second;
                // for example, a 300 ms reply reaches onPostExecute after about 1300 ms.
                waitTime = System.currentTimeMillis() - waitTime;
                if (waitTime < 1000) {
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        LogUtils.logErrorThrowable(Tag, e);
                    }
                }
            }
            return res;

        }

        @Override
        protected void onPostExecute(BaseResponse result) {

            if (compressImagePD != null)
                DialogUtils.dismissDialog(compressImagePD);

            // Code "1000" means success: the row at the saved position is removed, the view
            // refreshed and the remaining rows stored, in that order.
            if ("1000".equals(result.getCode())) {
                Toast.makeText(activity, "删除成功", Toast.LENGTH_SHORT).show();
                list.remove(position);
                listAdapter.notifyDataSetChanged();
                saveData2DataBase(list);
            } else {
                String msg = result.getMsg();
                if (TextUtils.isEmpty(msg)) {
                    // Falls back to a fixed network message when the response carries none.
                    msg = "删除失败，请检查网络";
                }
                ToastUtils.showShort(activity, msg);
            }
        }
    }

    /**
     * Converts score rows into JiashizhengScore records and skips title and add rows; each record
     * takes the map's id, its name as owner, and its score. An empty input list leaves the store
     * untouched.
     */
    public void saveData2DataBase(List<Map<String, String>> list2) {

        List<JiashizhengScore> saveList = new ArrayList<JiashizhengScore>();

        for (Map<String, String> map : list2) {

            if (contentLine.equals((String) map.get(TYPE))) {
                String id = map.get(ID);
                String name = map.get(NAME);
                String score = map.get(SCORE);

                JiashizhengScore js = new JiashizhengScore();
                js.setId(id);
                js.setOwner(name);
                js.setScore(score);
                saveList.add(js);
            }
            // This check runs inside the loop, once per map, on the records gathered so far: with
            // none yet it clears all stored scores, otherwise it stores the current batch.
            if (saveList.size() == 0) {
                JiashizhengScoreManager.deleteAllJiashizhengScore();
            } else {
                JiashizhengScoreManager.setJiashizhengScore(saveList);
            }
        }
    }

    private class RlListener implements View.OnClickListener {

        int position;

        public RlListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The type is read at click time from the current list, so the action follows whatever
            // row now sits at this position.
            String type = list.get(position).get(TYPE);
            if (addLine.equals(type)) {
                Intent intent = new Intent(context, QueryScoreActivity.class);
                // Request code 400 is the code the activity receives back with this result.
                activity.startActivityForResult(intent, 400);
            } else {
                String deleteFlag = list.get(position).get(DELETE);
                // "false" switches to delete mode; "true", a missing key or any other value
                // switches back to "false".
                if ("false".equals(deleteFlag)) {
                    list.get(position).put(DELETE, "true");
                } else {
                    list.get(position).put(DELETE, "false");
                }
                listAdapter.notifyDataSetChanged();
            }
        }
    }

}
