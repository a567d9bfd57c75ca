/*
 * A lazily created singleton that stores and loads cached community messages through LitePal.
 * deleteAndSave merges a fresh list with the previous one by message id, clears the table and
 * writes the merged list back, while save only inserts. The two query methods both read every row:
 * one returns the table rows, the other converts them to MasterCommunityMessage entities. Both
 * return null when the read throws.
 */
package org.lanvavo.dingwork.master_community.db;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;
import org.lanvavo.dingwork.master_community.entity.MasterCommunityMessage;

public class MasterCommunityMessageDao {

    /**
     * volatile so the double-checked creation in getInstance hands other threads a fully built
     * instance.
     */
    private volatile static MasterCommunityMessageDao mInstance;

    private MasterCommunityMessageDao() {}

    public static MasterCommunityMessageDao getInstance() {
        if (mInstance == null) {
            synchronized (MasterCommunityMessageDao.class) {
                if (mInstance == null) {
                    mInstance = new MasterCommunityMessageDao();
                }
            }
        }
        return mInstance;
    }

    /**
     * Inserts one new row per message without looking for existing ones, so saving the same
     * messages twice stores duplicates unless the table is cleared first, as deleteAndSave does.
     */
    public void save(List<MasterCommunityMessage> list) {
        for (MasterCommunityMessage messageb: list) {
            MasterCommunityMessageDB db = new MasterCommunityMessageDB();
            db.save(messageb);
        }
    }

    public List<MasterCommunityMessageDB> queryMessageListFromDB() {
        List<MasterCommunityMessageDB> result = null;
        try {
            result = LitePal.findAll(MasterCommunityMessageDB.class);
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    public List<MasterCommunityMessage> queryMessageListFromDBconvert() {
        List<MasterCommunityMessageDB> result = null;
        try {
            result = LitePal.findAll(MasterCommunityMessageDB.class);
        } catch (Exception e) {
            // A failed read returns null, while an empty table gives an empty list.
            return null;
        }
        List<MasterCommunityMessage> data = new ArrayList<>();
        for (MasterCommunityMessageDB db: result) {
            data.add(new MasterCommunityMessage().convert(db));
        }
        return data;
    }

    /**
     * New messages come first, then each old message whose id is not in newList; e.g. new [A,B]
     * and old [B,C] store [A,B,C], with B taken from the new list. The table is cleared only after
     * the merged list is built. Both lists and every old message id must be non-null.
     */
    public void deleteAndSave(List<MasterCommunityMessage> newList, List<MasterCommunityMessage> oldList) {
        List<MasterCommunityMessage> temps = new ArrayList<>();
        temps.addAll(newList);
        for (MasterCommunityMessage message1: oldList) {
            boolean contains = false;
            for (MasterCommunityMessage message2: newList) {
                if (message1.id.equals(message2.id)) {
                    contains = true;
                    break;
                }
            }
            if (contains == false) {
                temps.add(message1);
            }
        }
        LitePal.deleteAll(MasterCommunityMessageDB.class);
        save(temps);
    }


}
