/*
 * Around each method of the service package, pushes a start time on a per-thread stack and takes a
 * bizId from the first argument, which may be a Long, BaseReq or BaseBatchReq. It puts that bizId
 * into BizTableContext and asks BizInitService to prepare its tables. The after advice pops the
 * time, logs the cost and, once the stack is empty, clears the context and the thread local.
 * Example: service A calls B on one thread; A pushes and sets the bizId, B pushes a second entry,
 * B's pop leaves one, and only A's pop clears.
 */
package cn.mirevo.customer.center.sal.customer.service.impl;

import cn.mirevo.customer.center.dal.util.BizTableContext;
import cn.mirevo.customer.center.dto.req.BaseBatchReq;
import cn.mirevo.customer.center.dto.req.BaseReq;
import cn.mirevo.customer.center.sal.customer.service.BizInitService;

import java.util.Stack;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class BizIdAspect {

    private final static Logger log = LoggerFactory.getLogger(BizIdAspect.class);
    /**
     * Per-thread stack of start times, with one entry per intercepted call still running; an empty
     * stack marks the end of the outermost call.
     */
    private final ThreadLocal<Stack<Long>> timestamp = new ThreadLocal<>();

    @Autowired
    private BizInitService bizInitService;

    @Before("execution(* cn.mirevo.customer.center.service.*.*(..))")
    public void initBizId(final JoinPoint joinPoint) {
        log.info("{}, args:{}", joinPoint.getSignature(), joinPoint.getArgs());
        // 设置开始时间
        Stack<Long> stack = timestamp.get();
        if (stack == null) {
            stack = new Stack<>();
            timestamp.set(stack);
        }
        // Pushed before the argument checks so that every call, even one with no bizId, has an
        // entry for clearBizId to pop.
        stack.push(System.currentTimeMillis());
        // 设置业务id
        Object[] args = joinPoint.getArgs();
        if (args == null || args.length == 0) {
            return;
        }
        Object arg = args[0];
        Long bizId = null;
        if (arg instanceof Long) {
            bizId = (Long) arg;
        } else if (arg instanceof BaseReq) {
            BaseReq params = (BaseReq) arg;
            bizId = params.getBizId();
        } else if (arg instanceof BaseBatchReq) {
            BaseBatchReq<?> params = (BaseBatchReq<?>) arg;
            bizId = params.getBizId();
        } else {
            log.warn("bizId not found");
        }
        // Only the outermost call that yields a bizId sets it; nested calls keep the one already
        // set, so a different bizId inside is ignored.
        if (bizId != null && BizTableContext.getBizId() == null) {
            BizTableContext.putBizId(bizId);
            log.info("Set biz table context, bizId={}", bizId);
            // 可能需要初始化数据表. If that fails the call never runs and no @After follows, so the
            // context is cleared here.
            try {
                bizInitService.tryInit(bizId);
            } catch (RuntimeException e) {
                clearBizId(joinPoint);
                throw e;
            }
        }
    }

    /**
     * runtime-exception 也会走
     */
    @After("execution(* cn.mirevo.customer.center.service.*.*(..))")
    public void clearBizId(final JoinPoint joinPoint) {
        Stack<Long> stack = timestamp.get();
        Long time = stack.pop();
        if (time != null) {
            log.info("{}, cost:{}ms", joinPoint.getSignature(), System.currentTimeMillis() - time);
        }
        if (stack.isEmpty()) {
            // 结束本次请求
            BizTableContext.clear();
            timestamp.remove();
        }
    }
}
