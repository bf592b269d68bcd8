package com.zalnerex.service;

import java.util.ArrayList;
import java.util.List;

/**
 * What a cluster check covers: the class ids every service is checked for.
 */
public class ServiceRequest {

    private final List<Integer> classIds;

    private ServiceRequest(Builder builder) {
        this.classIds = builder.classIds;
    }

    public List<Integer> getClassIds() {
        return classIds;
    }

    public static class Builder {
        private List<Integer> classIds = new ArrayList<>();

        /**
         * null stands for no class; null entries are skipped.
         */
        public Builder classIds(List<Integer> classIds) {
            this.classIds = new ArrayList<>();
            if (classIds != null) {
                for (Integer id : classIds) {
                    if (id != null) {
                        this.classIds.add(id);
                    }
                }
            }
            return this;
        }

        public ServiceRequest build() {
            return new ServiceRequest(this);
        }
    }
}
