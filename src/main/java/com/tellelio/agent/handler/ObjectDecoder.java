/*
 * Netty's serialized-object decoder with an allow-list. The no-arg constructor uses a static
 * resolver that admits only classes in the com.tellelio.agent.model package, java.io.File and byte
 * arrays.
 */
package com.tellelio.agent.handler;

import io.netty.handler.codec.serialization.ClassResolver;
import io.netty.handler.codec.serialization.ClassResolvers;

public class ObjectDecoder extends io.netty.handler.codec.serialization.ObjectDecoder {
    /**
     * 只解析消息类(com.tellelio.agent.model)与其字段类型(File, byte[]), 其他类拒绝;
     * netty在ClassNotFoundException时会退回默认的类解析, 所以拒绝时抛出SecurityException
     */
    private static ClassResolver classResolver = new ClassResolver() {
        // Permitted names go to a weak-caching resolver, so repeated lookups of the same class are
        // cached.
        private final ClassResolver resolver = ClassResolvers.weakCachingConcurrentResolver(null);

        @Override
        public Class<?> resolve(String className) throws ClassNotFoundException {
            if (className.startsWith("com.tellelio.agent.model.") || "java.io.File".equals(className) || "[B".equals(className)) {
                return resolver.resolve(className);
            }
            throw new SecurityException("refused class: " + className);
        }
    };

    /**
     * These two constructors take the caller's resolver instead, so the allow-list applies only
     * when that resolver is passed in or the no-arg form is used.
     */
    public ObjectDecoder(int maxObjectSize, ClassResolver classResolver) {
        super(maxObjectSize,classResolver);
    }

    public ObjectDecoder(ClassResolver classResolver) {
        super(classResolver);
    }

    public ObjectDecoder(){
        super(classResolver);
    }
}
