/*
 * Tests the greenDAO message table through the session that GreenDaoUtils holds. Two messages are
 * inserted, listed by time descending, and one is deleted.
 */
package com.jaldalio.lite.bean;

import static org.junit.Assert.assertEquals;

import com.jaldalio.lite.bean.greendao.MessageBeanDao;
import com.jaldalio.lite.t.util.greendao.GreenDaoUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Push messages kept in the app's SQLite database through greenDAO, newest first. */
@RunWith(RobolectricTestRunner.class)
public class MessageBeanDaoTest {

    /** The database closes before Robolectric deletes the test's data folder (as in AppTest). */
    @After
    public void closeDatabase() {
        // Closed before Robolectric deletes the test's data folder.
        GreenDaoUtils.getmDaoSession().getDatabase().close();
    }

    @Test
    public void messagesAreStoredListedNewestFirstAndDeleted() {
        MessageBeanDao dao = GreenDaoUtils.getmDaoSession().getMessageBeanDao();
        MessageBean older = new MessageBean();
        older.setTitle("Order shipped");
        older.setTime(1000L);
        MessageBean newer = new MessageBean();
        newer.setTitle("Flash sale");
        newer.setTime(2000L);
        // No ids are set, so greenDAO assigns them on insert.
        dao.insert(older);
        dao.insert(newer);

        // The time property decides the order (2000 before 1000), not the insertion order.
        List<MessageBean> list = dao.queryBuilder().orderDesc(MessageBeanDao.Properties.Time).build().list();
        assertEquals("Flash sale", list.get(0).getTitle());
        assertEquals("Order shipped", list.get(1).getTitle());

        // The deleted entity is the queried one, so it carries the id that the delete needs,
        // leaving one row.
        dao.delete(list.get(0));
        assertEquals(1, dao.queryBuilder().build().list().size());
    }
}
