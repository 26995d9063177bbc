package cn.mirevo.customer.center.dal.interceptor;

import cn.mirevo.customer.center.dal.annotations.MapF2F;
import cn.mirevo.customer.center.dal.annotations.MapF2L;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.ibatis.executor.resultset.ResultSetHandler;
import org.apache.ibatis.io.Resources;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.reflection.SystemMetaObject;
import org.apache.ibatis.type.TypeHandler;
import org.apache.ibatis.type.TypeHandlerRegistry;
import org.springframework.stereotype.Component;

/**
 * Builds the Map that a mapper method annotated with {@link MapF2F} or {@link MapF2L} returns:
 * column 1 of each row is the key and column 2 the value (F2F) or a list element (F2L), each
 * converted by MyBatis TypeHandlers to the generic types of the method's Map return type.
 * The map is mutable and never null; it goes back as the only element of the result list, which
 * MyBatis hands to a Map-returning mapper method through selectOne.
 */
@Component
@Intercepts(@Signature(type = ResultSetHandler.class, method = "handleResultSets", args = Statement.class))
public class MapResultInterceptor implements Interceptor {

    /**
     * Mapper method per statement id; empty when the statement has no annotated method.
     */
    private final Map<String, Optional<Method>> methodCache = new ConcurrentHashMap<>();

    @Override
    public Object intercept(Invocation invocation) throws Throwable {
        MappedStatement ms = getMappedStatement(invocation.getTarget());
        Method method = methodCache.computeIfAbsent(ms.getId(), MapResultInterceptor::findAnnotatedMethod).orElse(null);
        if (method == null) {
            return invocation.proceed();
        }
        Type[] mapTypes = mapTypeArguments(method);
        TypeHandlerRegistry registry = ms.getConfiguration().getTypeHandlerRegistry();
        TypeHandler<?> keyHandler = typeHandler(registry, toClass(mapTypes[0]), ms);
        Statement statement = (Statement) invocation.getArgs()[0];
        Map<Object, Object> map = new HashMap<>();
        MapF2F f2f = method.getAnnotation(MapF2F.class);
        if (f2f != null) {
            TypeHandler<?> valueHandler = typeHandler(registry, toClass(mapTypes[1]), ms);
            try (ResultSet rs = firstResultSet(statement)) {
                while (rs != null && rs.next()) {
                    putValue(map, keyHandler.getResult(rs, 1), valueHandler.getResult(rs, 2), f2f, ms);
                }
            }
        } else {
            TypeHandler<?> elementHandler = typeHandler(registry, toClass(listElementType(mapTypes[1])), ms);
            try (ResultSet rs = firstResultSet(statement)) {
                while (rs != null && rs.next()) {
                    Object key = keyHandler.getResult(rs, 1);
                    addElement(map, key, elementHandler.getResult(rs, 2));
                }
            }
        }
        return Collections.singletonList(map);
    }

    /**
     * A repeated key keeps its first value, unless the annotation forbids repeated keys, or the
     * value differs and the annotation forbids that.
     */
    private static void putValue(Map<Object, Object> map, Object key, Object value, MapF2F f2f, MappedStatement ms) {
        if (!map.containsKey(key)) {
            map.put(key, value);
            return;
        }
        if (!f2f.isAllowKeyRepeat()) {
            throw new IllegalStateException("repeated key " + key + " in " + ms.getId());
        }
        if (!Objects.equals(map.get(key), value) && !f2f.isAllowValueDifferentWithSameKey()) {
            throw new IllegalStateException("different values for key " + key + " in " + ms.getId());
        }
    }

    @SuppressWarnings("unchecked")
    private static void addElement(Map<Object, Object> map, Object key, Object element) {
        List<Object> list = (List<Object>) map.computeIfAbsent(key, k -> new ArrayList<>());
        list.add(element);
    }

    private static MappedStatement getMappedStatement(Object target) {
        // Unwraps plugin proxies laid over the DefaultResultSetHandler.
        while (Proxy.isProxyClass(target.getClass())) {
            target = SystemMetaObject.forObject(Proxy.getInvocationHandler(target)).getValue("target");
        }
        return (MappedStatement) SystemMetaObject.forObject(target).getValue("mappedStatement");
    }

    /**
     * The method named by the statement id (namespace.method) that carries MapF2F or MapF2L.
     */
    private static Optional<Method> findAnnotatedMethod(String statementId) {
        int dot = statementId.lastIndexOf('.');
        if (dot < 0) {
            return Optional.empty();
        }
        Class<?> mapper;
        try {
            mapper = Resources.classForName(statementId.substring(0, dot));
        } catch (ClassNotFoundException e) {
            return Optional.empty();
        }
        String name = statementId.substring(dot + 1);
        for (Method method : mapper.getMethods()) {
            if (method.getName().equals(name)
                    && (method.isAnnotationPresent(MapF2F.class) || method.isAnnotationPresent(MapF2L.class))) {
                return Optional.of(method);
            }
        }
        return Optional.empty();
    }

    private static Type[] mapTypeArguments(Method method) {
        Type returnType = method.getGenericReturnType();
        if (returnType instanceof ParameterizedType) {
            return ((ParameterizedType) returnType).getActualTypeArguments();
        }
        return new Type[]{Object.class, Object.class};
    }

    private static Type listElementType(Type listType) {
        if (listType instanceof ParameterizedType) {
            return ((ParameterizedType) listType).getActualTypeArguments()[0];
        }
        return Object.class;
    }

    private static Class<?> toClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        return Object.class;
    }

    private static TypeHandler<?> typeHandler(TypeHandlerRegistry registry, Class<?> type, MappedStatement ms) {
        TypeHandler<?> handler = registry.getTypeHandler(type);
        if (handler == null) {
            throw new IllegalStateException("no TypeHandler for " + type.getName() + " in " + ms.getId());
        }
        return handler;
    }

    /**
     * The first result set of the statement, skipping update counts; null when there is none.
     */
    private static ResultSet firstResultSet(Statement statement) throws SQLException {
        ResultSet rs = statement.getResultSet();
        while (rs == null) {
            if (statement.getMoreResults()) {
                rs = statement.getResultSet();
            } else if (statement.getUpdateCount() == -1) {
                break;
            }
        }
        return rs;
    }
}
