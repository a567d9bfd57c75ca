/*
 * A lazily created singleton that replaces and reads the cached community page list in LitePal.
 * savePageDatasToDB clears the table before inserting each page, so after it finishes the table
 * holds just the last list saved. queryPageDatasFormDB returns every row, or null if the read
 * throws.
 */
package org.lanvavo.dingwork.master_community.db;

import java.util.List;

import org.litepal.LitePal;
import org.lanvavo.dingwork.master_community.entity.MasterCommunityPage;

public class MasterCommunityPageDao {

    private static volatile MasterCommunityPageDao sInstance;

    private MasterCommunityPageDao() {}

    public static MasterCommunityPageDao getInstance() {
        if (sInstance == null) {
            synchronized (MasterCommunityPageDao.class) {
                if (sInstance == null) {
                    sInstance = new MasterCommunityPageDao();
                }
            }
        }
        return sInstance;
    }

    public void savePageDatasToDB(List<MasterCommunityPage> list) {
        //先删除数据
        LitePal.deleteAll(MasterCommunityPageDB.class);
        // The delete runs before the loop, so saving an empty list leaves the table empty.
        for (MasterCommunityPage page: list) {
            MasterCommunityPageDB db = new MasterCommunityPageDB();
            db.save(page);
        }
    }

    public List<MasterCommunityPageDB> queryPageDatasFormDB() {
        List<MasterCommunityPageDB> list = null;
        try {
            // Any exception is swallowed and list stays null. MasterCommunityAdapter.setDBData
            // ignores both null and empty lists.
            list = LitePal.findAll(MasterCommunityPageDB.class);
        } catch (Exception e) {

        }
        return list;
    }
}
