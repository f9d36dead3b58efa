/*
 * Holds a gRPC method descriptor in a shared static field, plus a stub type built on BaseStub from
 * a channel and call options.
 */
package rpc;

import channel.RpcChannel;

import io.grpc.CallOptions;
import io.grpc.MethodDescriptor;

import stub.BaseStub;

public final class Methods {

    /**
     * volatile, so a descriptor set by one thread is visible to other threads that read it.
     */
    public static volatile MethodDescriptor<MethodRequest, MethodResponse> method;

    public Methods() {
    }

    public static final class Stub extends BaseStub<Stub> {

        public Stub(RpcChannel channel, CallOptions callOptions, StubToken token) {
            super(channel, callOptions);
        }
    }

}
