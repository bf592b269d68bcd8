package com.xh.assist.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskRulesTest {

    static JsonObject json(String s) {
        return JsonParser.parseString(s.replace('\'', '"')).getAsJsonObject();
    }

    static boolean healthy(String s) {
        return new Gson().fromJson(json(s), ServerHealth.class).isHealth();
    }

    @Test // TaskReader: null, a missing or an unknown class give no task
    public void readTaskRejects() {
        assertNull(TaskReader.readTask(null));
        assertNull(TaskReader.readTask(json("{'name':'x','host':'127.0.0.1'}")));
        assertNull(TaskReader.readTask(json("{'class':'Nope','name':'x'}")));
    }

    @Test // CheckItem.readTasks: a task and its foreach entries share one id; an unreadable task still takes its id
    public void readTasksIds() {
        CheckItem item = new Gson().fromJson(json("{'id':5,'tasks':[{'class':'Ping'},{'class':'Nope'},"
                + "{'class':'DnsLookup','foreach':[{'class':'Ping'},{'class':'Ping'}]}]}"), CheckItem.class);
        item.readTasks();
        List<JsonObject> tasks = item.getTasks();
        int first = tasks.get(0).get("id").getAsInt();
        assertEquals(first + 1, tasks.get(1).get("id").getAsInt());
        for (JsonElement e : tasks.get(2).getAsJsonArray("foreach")) {
            assertEquals(first + 2, e.getAsJsonObject().get("id").getAsInt());
        }
        List<AbstractTask> read = item.getTaskList();
        assertEquals(2, read.size());
        assertEquals(first, read.get(0).getId());
        assertEquals(first + 2, read.get(1).getId());
        assertEquals(5, read.get(1).getCheckItemId());
    }

    @Test // ServerHealth.isHealth: a DOWN server fails whatever its parts; an UP one fails on any DOWN part, passes with none
    public void serverHealth() {
        assertFalse(healthy("{'status':'DOWN','disSpace':{'status':'UP'}}"));
        assertFalse(healthy("{'status':'UP','disSpace':{'status':'DOWN'},'db':{'status':'UP'}}"));
        assertTrue(healthy("{'status':'UP'}"));
    }
}
