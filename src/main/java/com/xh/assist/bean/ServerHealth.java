/*
 * Combines a server's own health with the health of up to ten named components into one verdict.
 * Each component is an optional Health filled in through its setter. isHealth reports healthy only
 * when the base check passes and every component that is present also reports healthy. Components
 * left null are ignored.
 */
package com.xh.assist.bean;

public class ServerHealth extends Health {

    /**
     * Each component field may be null, and a null component is left out of the combined result.
     */
    private Health disSpace;
    private Health mongo;
    private Health db;
    private Health queueHealth;
    private Health redis;
    private Health rabbit;
    private Health refreshScope;
    private Health hystrix;
    private Health consul;
    private Health discoveryComposite;

    public Health getDisSpace() {
        return disSpace;
    }

    public void setDisSpace(Health disSpace) {
        this.disSpace = disSpace;
    }

    public Health getMongo() {
        return mongo;
    }

    public void setMongo(Health mongo) {
        this.mongo = mongo;
    }

    public Health getDb() {
        return db;
    }

    public void setDb(Health db) {
        this.db = db;
    }

    public Health getQueueHealth() {
        return queueHealth;
    }

    public void setQueueHealth(Health queueHealth) {
        this.queueHealth = queueHealth;
    }

    public Health getRedis() {
        return redis;
    }

    public void setRedis(Health redis) {
        this.redis = redis;
    }

    public Health getRabbit() {
        return rabbit;
    }

    public void setRabbit(Health rabbit) {
        this.rabbit = rabbit;
    }

    public Health getRefreshScope() {
        return refreshScope;
    }

    public void setRefreshScope(Health refreshScope) {
        this.refreshScope = refreshScope;
    }

    public Health getHystrix() {
        return hystrix;
    }

    public void setHystrix(Health hystrix) {
        this.hystrix = hystrix;
    }

    public Health getConsul() {
        return consul;
    }

    public void setConsul(Health consul) {
        this.consul = consul;
    }

    public Health getDiscoveryComposite() {
        return discoveryComposite;
    }

    public void setDiscoveryComposite(Health discoveryComposite) {
        this.discoveryComposite = discoveryComposite;
    }

    @Override
    public boolean isHealth() {
        // If the base check fails, the components are not consulted at all.
        boolean health = super.isHealth();
        if (health) {
            if (disSpace != null) {
                // Plain assignment gives the same result as &= here, because health is already
                // true at this point.
                health = disSpace.isHealth();
            }
            if (mongo != null) {
                // &= does not short-circuit, so every present component's isHealth is called even
                // after one has failed.
                health &= mongo.isHealth();
            }
            if (db != null) {
                health &= db.isHealth();
            }
            if (queueHealth != null) {
                health &= queueHealth.isHealth();
            }
            if (redis != null) {
                health &= redis.isHealth();
            }
            if (rabbit != null) {
                health &= rabbit.isHealth();
            }
            if (refreshScope != null) {
                health &= refreshScope.isHealth();
            }
            if (hystrix != null) {
                health &= hystrix.isHealth();
            }
            if (consul != null) {
                health &= consul.isHealth();
            }
            if (discoveryComposite != null) {
                health &= discoveryComposite.isHealth();
            }
        }
        // For example, a healthy base with redis unhealthy and mongo null gives false. A healthy
        // base with every component null gives true.
        return health;
    }
}
