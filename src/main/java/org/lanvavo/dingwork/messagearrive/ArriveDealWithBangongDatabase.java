package org.lanvavo.dingwork.messagearrive;

import android.content.Context;

import org.lanvavo.dingwork.db.ApproveDBClient;
import org.lanvavo.dingwork.db.GongGaoDBClient;
import org.lanvavo.dingwork.db.ReportDBClient;
import org.lanvavo.dingwork.entity.WorkList;

/**
 * 按类别更新办公数据库中的到达提示，单例
 */


public class ArriveDealWithBangongDatabase {
    private volatile static ArriveDealWithBangongDatabase INSTANCE = null;

    // 私有化构造方法
    private ArriveDealWithBangongDatabase() {

    }

    /**
     * Double-checked locking. The volatile on INSTANCE makes sure other threads see a fully built
     * object once the outer null check passes.
     */
    public static ArriveDealWithBangongDatabase getInstance() {
        if (INSTANCE == null) {
            synchronized (ArriveDealWithBangongDatabase.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ArriveDealWithBangongDatabase();
                }
            }
        }
        return INSTANCE;
    }

    //更新Arrive
    public void updateDBMaid(Context context, WorkList item, String uuid) {
        // Only categories "7", "6" and "9" update a database; any other category changes nothing.
        // A null category would throw NullPointerException in the String switch.
        switch (item.category) {
            case "7":
                ReportDBClient.get(context, uuid).updateArriveTips(item.ma_id, uuid, item.id);
                return;
            case "6":
                ApproveDBClient.get(context, uuid).updateArriveTips(item.ma_id, uuid, item.id);
                return;
            case "9":
                GongGaoDBClient.get(context, uuid).updateArriveTips(item.ma_id, uuid, item.id);
                return;
        }

    }

}
