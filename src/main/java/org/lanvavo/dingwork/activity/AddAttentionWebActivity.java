/*
 * Opens the page for following more items and reports back whether any were followed. Both static
 * starters open it for a result with a fixed page address, from an Activity or a Fragment. The
 * page reports each toggle through the h5AttentionAction bridge call, and the id set tracks the
 * ones currently on. On finish the caller always gets RESULT_OK, with a flag that is true when the
 * set is non-empty.
 */
package org.lanvavo.dingwork.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.util.H5UrlFactory;

public class AddAttentionWebActivity extends CommonWebActivity {
    /**
     * Created lazily on the first follow, so it stays null until then; ids unfollowed later are
     * removed again.
     */
    HashSet<String> addIds = null;

    public static void startActivity(Activity activity,int requestCode){
        Intent intent = new Intent(activity,AddAttentionWebActivity.class);
        String url = H5UrlFactory.getH5MediaHttpUrl("moreAttention/moreAttention.html");
        intent.putExtra("weburl",url);
        activity.startActivityForResult(intent,requestCode);
    }
    public static void startActivity(Fragment fragment,int requestCode){
        Intent intent = new Intent(fragment.getActivity(),AddAttentionWebActivity.class);
        String url = H5UrlFactory.getH5MediaHttpUrl("moreAttention/moreAttention.html");
        intent.putExtra("weburl",url);
        fragment.startActivityForResult(intent,requestCode);
    }
    @Override
    public void otherMothdForH5(String method, JSONObject jsonObject) {
        if ("h5AttentionAction".equals(method)) {
            h5AttentionAction(jsonObject);
        } else {
            super.otherMothdForH5(method, jsonObject);
        }
    }

    /**
     * Attention "1" adds the id and any other value removes it. A missing id or attention key is
     * only logged and changes nothing.
     */
    private void h5AttentionAction(JSONObject json){
        try {
            String id = json.getString("id");
            String status = json.getString("attention");
            if ("1".equals(status)){
                if (addIds == null){
                    addIds = new HashSet<String>();
                }
                addIds.add(id);
            }else {
                if (addIds != null){
                    addIds.remove(id);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * The result is set just before finishing, so every way of leaving reports addId true only if
     * at least one followed id remains.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        if (addIds != null && addIds.size() > 0){
            intent.putExtra("addId",true);
        }else {
            intent.putExtra("addId",false);
        }
        setResult(RESULT_OK,intent);
        super.finish();
    }
}
