/*
 * Answers each aggregated HTTP request by routing its URI and input to ActionManager and writing
 * the JSON conversion of the filled message back as a 200 response. GET requests supply decoded
 * query parameters, POST requests supply the raw body buffer, and any other method supplies a bare
 * Object. Every message, HTTP or not, is then passed on to the next inbound handler.
 */
package com.tellelio.agent.server.handler.http;

import com.tellelio.agent.handler.AgentHandler;
import com.tellelio.agent.model.IfpMessage;
import com.tellelio.agent.server.action.ActionManager;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpHeaderValues;
import io.netty.handler.codec.http.HttpHeaders;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;

import java.util.Map;

public class HttpRequestProcessHandler extends ChannelInboundHandlerAdapter implements AgentHandler {

	public HttpRequestProcessHandler() {
		
	}
	
	@Override
	public void init(Map<String, Object> channelInitConfig) {
		
	}
	
	@Override
	public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        // Stays a plain Object for methods other than GET and POST, so ActionManager still
        // receives a non-null input.
        Object inDataObj = new Object();
        IfpMessage outDataObj = new IfpMessage();
        if (msg instanceof FullHttpRequest) {
            FullHttpRequest fullHttpRequest = (FullHttpRequest) msg;

            // The URI keeps its query string, so for GET /status?id=7 the action lookup receives
            // "/status?id=7" while the input is the map {id=[7]}.
            String uri = fullHttpRequest.uri();
            HttpMethod method = fullHttpRequest.method();
            HttpVersion httpVersion = fullHttpRequest.protocolVersion();
            
            // GET passes the query parameters, POST passes the raw body
            if (HttpMethod.GET == method) {
                QueryStringDecoder decoder = new QueryStringDecoder(fullHttpRequest.uri());
                inDataObj = decoder.parameters();
            } else if (HttpMethod.POST == method) {
                inDataObj = fullHttpRequest.content();
            }

            ActionManager.execute(uri, inDataObj, outDataObj);
            
            String respContent = ActionManager.convertIfpJson(outDataObj);

            // The status is OK whatever happened inside the action.
            FullHttpResponse response = new DefaultFullHttpResponse(httpVersion, HttpResponseStatus.OK,
                    Unpooled.wrappedBuffer(respContent.getBytes()));
            HttpHeaders responseHeaders = response.headers();
            responseHeaders.set(HttpHeaderNames.CONTENT_TYPE, "text/plain");
            // Uses the byte count of the wrapped buffer, not the string's character count, so
            // multi-byte characters are counted correctly.
            responseHeaders.set(HttpHeaderNames.CONTENT_LENGTH, response.content().readableBytes());
            responseHeaders.set(HttpHeaderNames.CONNECTION, HttpHeaderValues.KEEP_ALIVE);
            ctx.writeAndFlush(response);
        }
        
        // Runs after the response is written, so later pipeline handlers still receive the same
        // request object.
        super.channelRead(ctx, msg);
    }

}
