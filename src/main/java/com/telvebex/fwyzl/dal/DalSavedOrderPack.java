/*
 * Reads, adds and deletes rows of the guadan table through the inherited FWYDBHelper, each call
 * running one SQL statement assembled as text.
 */
package com.telvebex.fwyzl.dal;

import android.content.Context;

import com.telvebex.fwyzl.entity.SavedOrderPack;

import java.util.ArrayList;
import java.util.List;

public class DalSavedOrderPack extends DalBase {

    private static final String SQL_GETLIST = "select gid, content, createTime from guadan order by createTime desc";

    public DalSavedOrderPack(Context context) {
        super(context);
    }

    /**
     * 获取挂单列表
     *
     * @return 挂单列表,按创建时间倒序
     */
    public List<SavedOrderPack> getList() {
        List<SavedOrderPack> list = dbHelper.queryObjectList(SQL_GETLIST,
                SavedOrderPack.class);
        // queryObjectList can hand back null; replacing it with an empty list means callers of
        // getList never receive null.
        if (list == null) {
            list = new ArrayList<>(0);
        }

        return list;
    }


    /**
     * 删除一条挂单
     *
     * @param gid 挂单的唯一标识符
     */
    public void deleteOne(int gid) {
        //将gid的内容删除
        String sql = "delete from guadan where gid = " + gid;

        dbHelper.execSQL(sql);
    }

    public void addOne(String content) {
        //新增一条挂单,单引号需转义
        String escaped = content == null ? null : content.replace("'", "''");
        // Doubling quotes keeps the content inside the SQL literal, e.g. it's becomes 'it''s'; a
        // null content concatenates as the four-letter text null.
        String sql = "insert into guadan (content) values('" + escaped + "')";
        dbHelper.execSQL(sql);
    }

}
