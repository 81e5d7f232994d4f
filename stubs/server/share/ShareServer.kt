// Stand-in for the share server, which can't be had here: on loopback, for the tests and the
// start command, not built into the app. It relays the audio sockets of each code it serves.
package share

import java.net.InetAddress

import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

import okio.ByteString

/**
 * `share/ws?role=owner-audio&code=C` is the app's socket and `role=guide-audio&code=C` the
 * helper's. Binary frames go from each to the other of the same code; the owner's text messages
 * go to the helper; the owner is told `{"t":"peer","guide":true|false}` as the helper's socket
 * opens and closes. Any other code or path is answered 404.
 */
class ShareServer(codes: Collection<String>) : Dispatcher() {

    private class Room { var owner: WebSocket? = null; var guide: WebSocket? = null }

    private val rooms = codes.associateWith { Room() }
    val web = MockWebServer().apply { dispatcher = this@ShareServer; start(InetAddress.getLoopbackAddress(), 0) }
    val url: String get() = web.url("/").toString()

    override fun dispatch(request: RecordedRequest): MockResponse {
        val u = request.requestUrl
        val room = rooms[u?.queryParameter("code")]
        val role = u?.queryParameter("role")
        if (u?.encodedPath != "/share/ws" || room == null || (role != "owner-audio" && role != "guide-audio"))
            return MockResponse().setResponseCode(404)
        val owner = role == "owner-audio"
        return MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) = synchronized(room) {
                if (owner) room.owner = webSocket else room.guide = webSocket
                if (room.guide != null) room.owner?.send(peer(true))
            }
            override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                synchronized(room) { if (owner) room.guide else room.owner }?.send(bytes)
            }
            override fun onMessage(webSocket: WebSocket, text: String) {
                if (owner) synchronized(room) { room.guide }?.send(text)
            }
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                webSocket.close(1000, null); gone(webSocket)
            }
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = gone(webSocket)

            fun gone(webSocket: WebSocket) = synchronized(room) {
                if (owner && room.owner === webSocket) room.owner = null
                if (!owner && room.guide === webSocket) { room.guide = null; room.owner?.send(peer(false)) }
            }
        })
    }

    /** Closes the app's socket of this code with the given close code, as the server does on a drop. */
    fun close(code: String, status: Int) { synchronized(rooms.getValue(code)) { rooms.getValue(code).owner }?.close(status, null) }

    private fun peer(guide: Boolean) = """{"t":"peer","guide":$guide}"""
}
