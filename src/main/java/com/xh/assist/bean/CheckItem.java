/*
 * Holds a check item parsed from configuration. Its raw JSON task objects sit in tasks, and
 * readTasks turns them into AbstractTask instances in taskList. Before TaskReader parses each JSON
 * task, the task and every object in its "foreach" array are stamped with an "id" from a counter
 * shared by all items.
 */
package com.xh.assist.bean;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 检测项目
 */
public class CheckItem {

    private static final String TAG = "CheckItem";
    /**
     * Because the counter is static, ids keep rising across all items and calls, and it advances
     * even when readTask returns null.
     */
    private static int taskId = 0;
    private int id;
    private String category;
    // 名称
    private String name;

    private List<AbstractTask> taskList = new ArrayList<>();
    private List<JsonObject> tasks;
    private String desc;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public List<AbstractTask> getTaskList() {
        return taskList;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<JsonObject> getTasks() {
        return tasks;
    }

    public void setTasks(List<JsonObject> tasks) {
        this.tasks = tasks;
    }

    /**
     * Appends to taskList without clearing it, and a null tasks list is treated as empty.
     */
    public void readTasks() {
        int i = 0;
        while (tasks != null && i < tasks.size()) {
            JsonObject jo = tasks.get(i);
            jo.addProperty("id", taskId);
            if (jo.has("foreach")) {
                JsonArray array = jo.getAsJsonArray("foreach");
                int sum = 0;
                while (array != null && sum < array.size()) {
                    JsonObject joo = array.get(sum).getAsJsonObject();
                    // Nested entries get the same id as the task that contains them.
                    joo.addProperty("id", taskId);
                    sum++;
                }
            }
            AbstractTask task = TaskReader.readTask(jo);
            if (task != null) {
                task.setCheckItemId(getId());
                // Top-level tasks are level 0, and subtasks built by DnsLookupTask add one.
                task.setLevel(0);
                taskList.add(task);
            }
            taskId++;
            i++;
        }
    }

}
