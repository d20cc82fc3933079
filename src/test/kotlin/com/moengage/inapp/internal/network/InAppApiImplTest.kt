/*
 * Checks InAppApiImpl against a MockWebServer that serves enqueued replies in order. Each test
 * queues a reply and makes a call, then uses takeRequest to inspect the recorded method, the path
 * with its query string and the JSON body. The cases cover the meta sync, the payload fetch for
 * each campaign type, failures with their ErrorData, the test-campaign GET with its display
 * messages, and the stats upload.
 */
package com.moengage.inapp.internal.network

import com.moengage.core.internal.model.ResultFailure
import com.moengage.core.internal.model.ResultSuccess
import com.moengage.core.internal.model.SdkInstance
import com.moengage.inapp.internal.model.CampaignStat
import com.moengage.inapp.internal.model.HtmlCampaign
import com.moengage.inapp.internal.model.NativeCampaign
import com.moengage.inapp.internal.model.network.CampaignContext
import com.moengage.inapp.internal.model.network.CampaignRequest
import com.moengage.inapp.internal.model.network.ErrorData
import com.moengage.inapp.internal.model.network.InAppMetaRequest
import com.moengage.inapp.internal.model.network.QueryParams
import com.moengage.inapp.internal.model.network.StatsRequest
import com.moengage.inapp.internal.model.network.SyncData
import com.moengage.inapp.internal.model.network.TriggerRequestMeta
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InAppApiImplTest {

    private val server = MockWebServer()
    private lateinit var api: InAppApiImpl
    private val base = InAppMetaRequest("u1", 60401, "ANDROID", "MOBILE", "6.4.1", QueryParams(mapOf("app_id" to "a1")))
    /**
     * Paths are compared as raw strings, so parameter order matters. Live calls use this order;
     * the test and stats calls use their own orders, and stats leaves out device_type.
     */
    private val query = "unique_id=u1&sdk_ver=60401&os=ANDROID&device_type=MOBILE&inapp_ver=6.4.1"
    /**
     * fetchTestCampaign gives this message both for a 404 and for a server it cannot reach.
     */
    private val noInternet = "No Internet Connection.\n Please connect to internet and try again."

    @Before
    fun setUp() {
        server.start()
        // The base URL is the mock server's root, so every expected path starts at /v3.
        api = InAppApiImpl(SdkInstance(server.url("/").toString()))
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Each queued reply answers the next request, one reply per call.
     */
    private fun enqueue(code: Int, body: String) = server.enqueue(MockResponse().setResponseCode(code).setBody(body))

    private fun campaignRequest() = CampaignRequest(base, "c1", CampaignContext(JSONObject().put("cid", "c1")))

    /**
     * This meta has every key that campaignFromJson requires and leaves out the optional
     * template_type.
     */
    private fun meta(id: String) =
        """{"campaign_id":"$id","campaign_type":"general","status":"ACTIVE","priority":2,"updated_time":5,"expiry_time":9}"""

    @Test
    fun fetchCampaignMetaReadsCampaignsAndSkipsMalformedOne() {
        // The middle campaign lacks required keys. The result still holds c1 and c2, so one bad
        // entry is dropped and does not fail the whole sync.
        enqueue(200, """{"sync_interval":900,"min_delay_btw_inapps":60,"campaigns":[${meta("c1")},{"status":"x"},${meta("c2")}]}""")
        val data = (api.fetchCampaignMeta(base) as ResultSuccess).data as SyncData
        assertEquals(listOf("c1", "c2"), data.campaigns.map { it.campaignId })
        // id -1 marks the entity as unsaved, and expiry_time 9 ends up in deletionTime.
        assertEquals(listOf(-1L, 2L, 9L), data.campaigns[1].run { listOf(id, priority, deletionTime) })
        // campaignMeta keeps the campaign's JSON text exactly as it was sent.
        assertEquals(meta("c2"), data.campaigns[1].campaignMeta)
        // sync_interval and min_delay_btw_inapps become syncInterval and globalDelay unchanged, in
        // seconds.
        assertEquals(900L to 60L, data.syncInterval to data.globalDelay)
        val sent = server.takeRequest()
        assertEquals("POST /v3/campaigns/inapp/live?$query", "${sent.method} ${sent.path}")
        // The sync body carries only the base request's query_params.
        assertEquals("""{"query_params":{"app_id":"a1"}}""", sent.body.readUtf8())

        // With no sync_interval the interval is -1, and with no campaigns the list is empty; the
        // result is still a success.
        enqueue(200, """{"min_delay_btw_inapps":60}""")
        val empty = (api.fetchCampaignMeta(base) as ResultSuccess).data as SyncData
        assertEquals(-1L, empty.syncInterval)
        assertTrue(empty.campaigns.isEmpty())

        enqueue(500, "")
        assertTrue(api.fetchCampaignMeta(base) is ResultFailure)
    }

    @Test
    fun fetchCampaignPayloadSendsTriggerAndParsesEachType() {
        enqueue(200, """{"inapp_type":"HTML","campaign_id":"c1","campaign_name":"n","payload":"<p>hi</p>"}""")
        // The optional trigger, screen name and contexts are set here, so they appear in the body
        // as event, screen_name and contexts.
        val request = CampaignRequest(
            base, "c1", CampaignContext(JSONObject().put("cid", "c1")),
            TriggerRequestMeta("buy", "t1", JSONObject().put("k", "v")), "home", setOf("sale")
        )
        assertEquals("<p>hi</p>", ((api.fetchCampaignPayload(request) as ResultSuccess).data as HtmlCampaign).htmlPayload)
        val sent = server.takeRequest()
        assertEquals("POST /v3/campaigns/inapp/live/c1?$query", "${sent.method} ${sent.path}")
        // The body is compared as a raw string, so key order counts too.
        assertEquals(
            """{"event":{"name":"buy","time":"t1","attributes":{"k":"v"}},"query_params":{"app_id":"a1"},""" +
                """"screen_name":"home","contexts":["sale"],"campaign_context":{"cid":"c1"}}""",
            sent.body.readUtf8()
        )

        // inapp_type NATIVE with an ordinary template parses primary_container.
        enqueue(200, """{"inapp_type":"NATIVE","campaign_id":"c1","campaign_name":"n","template_type":"POP_UP","primary_container":{"w":1}}""")
        val native = (api.fetchCampaignPayload(campaignRequest()) as ResultSuccess).data as NativeCampaign
        assertEquals("""{"w":1}""", native.primaryContainer.toString())
        // With no trigger, screen or contexts, the body has only query_params and
        // campaign_context.
        assertEquals(
            """{"query_params":{"app_id":"a1"},"campaign_context":{"cid":"c1"}}""",
            server.takeRequest().body.readUtf8()
        )

        // SELF_HANDLED takes the self-handled parse: the payload becomes customPayload and there
        // is no container.
        enqueue(200, """{"inapp_type":"NATIVE","campaign_id":"c1","campaign_name":"n","template_type":"SELF_HANDLED","payload":"own"}""")
        val selfHandled = (api.fetchCampaignPayload(campaignRequest()) as ResultSuccess).data as NativeCampaign
        assertEquals("own", selfHandled.customPayload)
        assertNull(selfHandled.primaryContainer)
    }

    @Test
    fun fetchCampaignPayloadFailuresCarryErrorData() {
        val unknown = """{"inapp_type":"VIDEO"}"""
        // An unknown inapp_type in a 200 reply fails with hasParsingException true, and the body
        // is the message.
        enqueue(200, unknown)
        assertEquals(ErrorData(200, unknown, true), (api.fetchCampaignPayload(campaignRequest()) as ResultFailure).data)
        // A non-2xx status fails with that code, the error body and no parsing flag.
        enqueue(410, "gone")
        assertEquals(ErrorData(410, "gone", false), (api.fetchCampaignPayload(campaignRequest()) as ResultFailure).data)
    }

    @Test
    fun fetchTestCampaignGetsPayloadAndGivesDisplayMessages() {
        enqueue(200, """{"inapp_type":"HTML","campaign_id":"t1","campaign_name":"n","payload":"<b/>"}""")
        assertTrue((api.fetchTestCampaign(campaignRequest()) as ResultSuccess).data is HtmlCampaign)
        val sent = server.takeRequest()
        assertEquals(
            "GET /v3/campaigns/inapp/test/c1?sdk_ver=60401&os=ANDROID&unique_id=u1&device_type=MOBILE&inapp_ver=6.4.1",
            "${sent.method} ${sent.path}"
        )
        // The test-campaign fetch is a GET and sends no body at all.
        assertEquals(0L, sent.bodySize)

        // A 503 maps to the message that the server could not be reached.
        enqueue(503, "")
        assertEquals(
            "Could not reach MoEngage Server.\n Please try again or contact MoEngage Support.",
            (api.fetchTestCampaign(campaignRequest()) as ResultFailure).data
        )
        enqueue(404, "")
        assertEquals(noInternet, (api.fetchTestCampaign(campaignRequest()) as ResultFailure).data)
        // Once the server is shut down, the connection itself fails, and this too comes back as
        // ResultFailure with the no-internet message instead of being thrown.
        server.shutdown()
        assertEquals(noInternet, (api.fetchTestCampaign(campaignRequest()) as ResultFailure).data)
    }

    @Test
    fun uploadStatsSendsBatchIdHeader() {
        // The reply body plays no part: a 200 alone gives data true.
        enqueue(200, "ignored")
        val stat = CampaignStat(-1, 7, "req-1", JSONObject().put("c1", 1))
        assertEquals(true, (api.uploadStats(StatsRequest(base, stat)) as ResultSuccess).data)
        val sent = server.takeRequest()
        // requestId travels as the batch header and not in the body.
        assertEquals("req-1", sent.getHeader("MOE-INAPP-BATCH-ID"))
        assertEquals("POST /v3/campaigns/inapp/live/stats?sdk_ver=60401&os=ANDROID&unique_id=u1&inapp_ver=6.4.1", "${sent.method} ${sent.path}")
        // The stat payload goes under stats; its id and timestamp are not sent.
        assertEquals("""{"stats":{"c1":1},"query_params":{"app_id":"a1"}}""", sent.body.readUtf8())
        enqueue(400, "")
        assertTrue(api.uploadStats(StatsRequest(base, stat)) is ResultFailure)
    }
}
