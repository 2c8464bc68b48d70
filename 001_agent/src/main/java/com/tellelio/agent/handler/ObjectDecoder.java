package com.tellelio.agent.handler;

import io.netty.handler.codec.serialization.ClassResolver;
import io.netty.handler.codec.serialization.ClassResolvers;

public class ObjectDecoder extends io.netty.handler.codec.serialization.ObjectDecoder {
    private static ClassResolver classResolver = ClassResolvers.weakCachingConcurrentResolver(null);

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
