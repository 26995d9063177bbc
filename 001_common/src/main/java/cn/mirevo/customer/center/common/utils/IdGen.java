package cn.mirevo.customer.center.common.utils;

/**
 * Unique row numbers, snowflake style: milliseconds since EPOCH, then the service id (5 bits), the
 * machine id (5 bits) and a per-millisecond sequence (12 bits).
 */
public class IdGen {

    private static final long EPOCH = 1577836800000L;

    private static final long WORKER_BITS = 5L;

    private static final long SEQUENCE_BITS = 12L;

    private static final long MAX_WORKER = ~(-1L << WORKER_BITS);

    private static final long SEQUENCE_MASK = ~(-1L << SEQUENCE_BITS);

    private final long workerId;

    private long lastTimestamp = -1L;

    private long sequence;

    public IdGen(Long serviceId, Long machineId) {
        if (serviceId < 0 || serviceId > MAX_WORKER || machineId < 0 || machineId > MAX_WORKER) {
            throw new IllegalArgumentException("serviceId and machineId must be within 0.." + MAX_WORKER);
        }
        this.workerId = (serviceId << WORKER_BITS) | machineId;
    }

    public String getNum() {
        return String.valueOf(nextId());
    }

    private synchronized long nextId() {
        long timestamp = System.currentTimeMillis();
        if (timestamp < lastTimestamp) {
            // The clock went back: keep counting from the last time given out.
            timestamp = lastTimestamp;
        }
        if (timestamp == lastTimestamp) {
            sequence = (sequence + 1) & SEQUENCE_MASK;
            if (sequence == 0) {
                timestamp = lastTimestamp + 1;
                while (System.currentTimeMillis() < timestamp) {
                    Thread.onSpinWait();
                }
            }
        } else {
            sequence = 0L;
        }
        lastTimestamp = timestamp;
        return ((timestamp - EPOCH) << (WORKER_BITS * 2 + SEQUENCE_BITS)) | (workerId << SEQUENCE_BITS) | sequence;
    }
}
