/*
 * Provides a Redis-based mutual exclusion lock: lock writes a prefixed key only if it is absent,
 * with an expiry so the key disappears after expireSecs even if unlock never runs, and unlock
 * deletes that key. Each call borrows a connection from the template's factory, selects the
 * configured database and releases the connection in finally.
 */
package cn.mirevo.customer.center.common.service;

import com.syrizo.common.errorcode.CommonErrorCode;
import com.syrizo.common.exception.BusinessException;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.connection.RedisStringCommands;
import org.springframework.data.redis.core.RedisConnectionUtils;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.types.Expiration;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class RedisDistributedLock {

    @Resource
    private RedisTemplate<String, Object> redisTemplate;

    @Value("${spring.redis.key.prefix}")
    private String redisPrefix;

    @Value("${spring.redis.database}")
    private int redisDBIndex;


    /**
     * Uses 3 retries, a 5-second expiry and 100 ms sleeps; by the loop in lock that is at most
     * five SET attempts over about 400 ms of sleep before it throws.
     */
    public void reentrantLock(String key) {
        int retry = 3;
        long expireSecs = 5;
        long sleepMills = 100;
        lock(key, retry, expireSecs, sleepMills);
    }

    /**
     * Throws BusinessException while the key stays taken, or when the wait is interrupted. A retry
     * of 0 or less means a single attempt.
     */
    public void lock(String key, final int retry, long expireSecs, long sleepMills) {
        String lock = redisPrefix + key;
        log.info("RedisDistributedLock.lock.key:{}, retry:{}, expireSecs:{}, sleepMills:{}", lock, retry, expireSecs, sleepMills);
        RedisConnection connection = redisTemplate.getConnectionFactory().getConnection();
        try {
            // The key lives in the configured database index, so unlock must select the same index
            // to find it.
            connection.select(redisDBIndex);
            int retryCount = 0;
            // SET with SET_IF_ABSENT and an expiry returns true only when this call created the
            // key; the stored value is empty, so the key's presence alone marks the lock as held.
            while (!connection.set(lock.getBytes(), "".getBytes(), Expiration.seconds(expireSecs), RedisStringCommands.SetOption.SET_IF_ABSENT)) {
                //如果retry=0表示不重试，获取不到锁返回失败,抛异常结束
                if (retry <= NumberUtils.INTEGER_ZERO) {
                    log.error("RedisDistributedLock. get lock failed, lock.key:{}, retry:{}, retryCount:{}", lock, retry, retryCount);
                    throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "请稍后重试");
                }
                // The check runs before the increment, so with retry 3 the failures at counts 0 to
                // 3 each sleep, and the fifth failed attempt, at count 4, throws.
                if (retryCount > retry) {
                    log.error("RedisDistributedLock.lock.key:{}, retry:{}, retryCount:{}", lock, retry, retryCount);
                    throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "请稍后重试");
                }
                retryCount ++;
                Thread.sleep(sleepMills);
                log.info("RedisDistributedLock.lock.key:{}, retry:{}, sleepCount:{}", lock, retry, retryCount);
            }
            log.info("RedisDistributedLock. get lock succss.key:{}, retry:{}, sleepCount:{}", lock, retry, retryCount);
        } catch (InterruptedException e) {
            log.error("RedisDistributedLock.lock:{}, e:{}", lock, ExceptionUtils.getStackTrace(e));
            // Restore the interrupt flag so callers can still see it. The key is another holder's,
            // so it stays, and the caller gets no lock.
            Thread.currentThread().interrupt();
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "请稍后重试");
        } finally {
            // Runs on success and on every throw, so the borrowed connection is returned even when
            // the lock was not obtained.
            RedisConnectionUtils.releaseConnection(connection, redisTemplate.getConnectionFactory());
            log.info("RedisDistributedLock.lock release connection success");
        }
    }

    public void unlock(String key) {
        RedisConnection connection = null;
        String lock = redisPrefix + key;
        try {
            connection = redisTemplate.getConnectionFactory().getConnection();
            connection.select(redisDBIndex);
            // Deleting the key frees the lock at once instead of waiting for its expiry.
            connection.del(lock.getBytes());
            log.info("unlock.key:{} success", key);
        } catch (Exception e) {
            log.error("RedisDistributedLock.unlock:{}, e:{}", key, ExceptionUtils.getStackTrace(e));
            // After an error with a connection in hand, the delete is tried once more on that
            // connection; the finally block still releases it.
            if (connection != null) {
                connection.del(lock.getBytes());
                log.info("RedisDistributedLock.unlock:success:key:{}", key);
            }
        } finally {
            if (connection != null) {
                RedisConnectionUtils.releaseConnection(connection, redisTemplate.getConnectionFactory());
                log.info("RedisDistributedLock.unlock release connection success");
            }
        }
    }
}
