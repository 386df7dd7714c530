// Stand-in for an Exchange server's EWS endpoint (/EWS/Exchange.asmx), which is not served: it
// keeps calendar items per room mailbox and answers the SOAP operations the app's ews-java-api
// calls make (FindItem with a CalendarView, GetItem, CreateItem, UpdateItem of the end,
// DeleteItem, GetRooms), read with the JDK's DOM. A mailbox not in the room list gets
// ErrorNonExistentMailbox. It asks for basic auth (401) unless the request carries the user's
// password or a bearer token the Office 365 token stand-in issued.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class EwsStandIn {
    private static final String TYPES_NS = "http://schemas.microsoft.com/exchange/services/2006/types";

    /** One calendar item of a room mailbox. */
    public static final class Item {
        public String id;
        public String mailbox;
        public String subject;
        public String body;
        public Instant start;
        public Instant end;
    }

    public final Map<String, Item> items = new LinkedHashMap<>();
    /** Room list address to (room address to room name). */
    public final Map<String, Map<String, String>> roomLists = new LinkedHashMap<>();
    public final List<String> authorizations = new ArrayList<>();
    private final HttpServer server;
    private final String basic;
    private final Predicate<String> bearer;

    public EwsStandIn(String user, String password, Predicate<String> bearer) throws IOException {
        this.basic = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        this.bearer = bearer;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/EWS/Exchange.asmx", this::handle);
        server.start();
    }

    public String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        byte[] request = exchange.getRequestBody().readAllBytes();
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        authorizations.add(String.valueOf(authorization));
        if (authorization == null || !(authorization.equals(basic)
                || authorization.startsWith("Bearer ") && bearer.test(authorization.substring(7)))) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"ews\"");
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
            return;
        }
        String answer;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request));
            Element body = (Element) document.getElementsByTagNameNS("*", "Body").item(0);
            Element operation = first(body, "*");
            answer = answer(operation.getLocalName(), operation);
        } catch (Exception e) {
            throw new IOException(e);
        }
        // The version header is fixed, whatever RequestServerVersion the request names.
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<s:Header><h:ServerVersionInfo MajorVersion=\"14\" MinorVersion=\"3\" MajorBuildNumber=\"123\" MinorBuildNumber=\"0\" "
                + "Version=\"Exchange2010_SP2\" xmlns:h=\"" + TYPES_NS + "\"/></s:Header><s:Body>" + answer + "</s:Body></s:Envelope>")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Only the six operations below are answered. Any other throws, and handle turns that into an
     * IOException with no SOAP reply, where real EWS answers with a SOAP fault.
     */
    private String answer(String operation, Element request) {
        StringBuilder xml = new StringBuilder();
        switch (operation) {
            case "GetRooms": {
                Map<String, String> rooms = roomLists.get(text(request, "EmailAddress"));
                if (rooms == null) {
                    return "<m:GetRoomsResponse ResponseClass=\"Error\" xmlns:m=\"" + MESSAGES_NS + "\"><m:MessageText>No room list</m:MessageText>"
                            + "<m:ResponseCode>ErrorNameResolutionNoResults</m:ResponseCode><m:DescriptiveLinkKey>0</m:DescriptiveLinkKey></m:GetRoomsResponse>";
                }
                xml.append("<m:GetRoomsResponse ResponseClass=\"Success\" xmlns:m=\"").append(MESSAGES_NS).append("\" xmlns:t=\"").append(TYPES_NS)
                        .append("\"><m:ResponseCode>NoError</m:ResponseCode><m:Rooms>");
                for (Map.Entry<String, String> room : rooms.entrySet()) {
                    xml.append("<t:Room><t:Id><t:Name>").append(room.getValue()).append("</t:Name><t:EmailAddress>").append(room.getKey())
                            .append("</t:EmailAddress><t:RoutingType>SMTP</t:RoutingType><t:MailboxType>Mailbox</t:MailboxType></t:Id></t:Room>");
                }
                return xml.append("</m:Rooms></m:GetRoomsResponse>").toString();
            }
            case "FindItem": {
                String mailbox = text(request, "EmailAddress");
                if (!knownMailbox(mailbox)) {
                    return error("FindItem", "ErrorNonExistentMailbox", "The SMTP address has no mailbox associated with it.");
                }
                // MaxEntriesReturned and the item shape are ignored: every overlapping item is
                // listed, and IncludesLastItemInRange is always true.
                Element view = first(request, "CalendarView");
                Instant from = instant(view.getAttribute("StartDate"));
                Instant to = instant(view.getAttribute("EndDate"));
                int found = 0;
                for (Item item : items.values()) {
                    if (item.mailbox.equals(mailbox) && item.start.isBefore(to) && item.end.isAfter(from)) {
                        calendarItem(xml, item, false);
                        found++;
                    }
                }
                return success("FindItem", "<m:RootFolder TotalItemsInView=\"" + found + "\" IncludesLastItemInRange=\"true\"><t:Items>"
                        + xml + "</t:Items></m:RootFolder>");
            }
            // The ItemShape is ignored: each found item comes back with its body as HTML, whatever
            // body type or properties were asked for.
            case "GetItem": {
                StringBuilder messages = new StringBuilder();
                NodeList ids = request.getElementsByTagNameNS(TYPES_NS, "ItemId");
                for (int i = 0; i < ids.getLength(); i++) {
                    Item item = items.get(((Element) ids.item(i)).getAttribute("Id"));
                    if (item == null) {
                        messages.append(message("GetItem", "Error", "ErrorItemNotFound", ""));
                    } else {
                        StringBuilder one = new StringBuilder("<m:Items>");
                        calendarItem(one, item, true);
                        messages.append(message("GetItem", "Success", "NoError", one.append("</m:Items>").toString()));
                    }
                }
                return response("GetItem", messages.toString());
            }
            case "CreateItem": {
                Element calendarItem = first(request, "CalendarItem");
                Item item = new Item();
                item.id = "AAMk" + UUID.randomUUID().toString().replace("-", "");
                item.mailbox = text(first(request, "SavedItemFolderId"), "EmailAddress");
                if (!knownMailbox(item.mailbox)) {
                    return error("CreateItem", "ErrorNonExistentMailbox", "The SMTP address has no mailbox associated with it.");
                }
                item.subject = text(calendarItem, "Subject");
                item.body = text(calendarItem, "Body");
                item.start = instant(text(calendarItem, "Start"));
                item.end = instant(text(calendarItem, "End"));
                // Only the subject, body, start and end of the new item are kept; attendees,
                // location and other fields are dropped, and no invitations are sent.
                items.put(item.id, item);
                return success("CreateItem", "<m:Items><t:CalendarItem><t:ItemId Id=\"" + item.id + "\" ChangeKey=\"1\"/></t:CalendarItem></m:Items>");
            }
            case "UpdateItem": {
                Item item = items.get(first(request, "ItemId").getAttribute("Id"));
                if (item == null) {
                    return error("UpdateItem", "ErrorItemNotFound", "The specified object was not found in the store.");
                }
                Element update = first(request, "CalendarItem");
                // Only End, Start and Subject updates are applied. Changes to other fields, such
                // as Body, and DeleteItemField updates are dropped, yet the reply still reports
                // success.
                if (first(update, "End") != null) item.end = instant(text(update, "End"));
                if (first(update, "Start") != null) item.start = instant(text(update, "Start"));
                if (first(update, "Subject") != null) item.subject = text(update, "Subject");
                return success("UpdateItem", "<m:Items><t:CalendarItem><t:ItemId Id=\"" + item.id + "\" ChangeKey=\"2\"/></t:CalendarItem></m:Items>"
                        + "<m:ConflictResults><t:Count>0</t:Count></m:ConflictResults>");
            }
            case "DeleteItem": {
                // Only the first ItemId is deleted and answered, where EWS deletes each listed
                // item and returns one response message per id.
                String id = first(request, "ItemId").getAttribute("Id");
                return items.remove(id) == null ? error("DeleteItem", "ErrorItemNotFound", "The specified object was not found in the store.")
                        : success("DeleteItem", "");
            }
            default:
                throw new IllegalArgumentException("Operation not handled: " + operation);
        }
    }

    private static final String MESSAGES_NS = "http://schemas.microsoft.com/exchange/services/2006/messages";

    private boolean knownMailbox(String address) {
        for (Map<String, String> rooms : roomLists.values()) {
            if (rooms.containsKey(address)) return true;
        }
        return false;
    }

    private static void calendarItem(StringBuilder xml, Item item, boolean withBody) {
        // ChangeKey is fixed here (1, and 2 in an UpdateItem reply) and never checked, while
        // Exchange issues a new one on each change.
        xml.append("<t:CalendarItem><t:ItemId Id=\"").append(item.id).append("\" ChangeKey=\"1\"/><t:Subject>").append(escape(item.subject))
                .append("</t:Subject><t:Sensitivity>Normal</t:Sensitivity>");
        if (withBody) {
            xml.append("<t:Body BodyType=\"HTML\">").append(escape(item.body)).append("</t:Body>");
        }
        xml.append("<t:Start>").append(item.start).append("</t:Start><t:End>").append(item.end).append("</t:End><t:IsCancelled>false</t:IsCancelled>")
                .append("<t:Organizer><t:Mailbox><t:Name>").append(item.mailbox).append("</t:Name><t:EmailAddress>").append(item.mailbox)
                .append("</t:EmailAddress><t:RoutingType>SMTP</t:RoutingType></t:Mailbox></t:Organizer></t:CalendarItem>");
    }

    private static String success(String operation, String content) {
        return response(operation, message(operation, "Success", "NoError", content));
    }

    private static String error(String operation, String code, String text) {
        return response(operation, message(operation, "Error", code, "<m:MessageText>" + text + "</m:MessageText>"));
    }

    private static String message(String operation, String responseClass, String code, String content) {
        String messageText = content.startsWith("<m:MessageText>") ? content : "";
        return "<m:" + operation + "ResponseMessage ResponseClass=\"" + responseClass + "\">" + messageText + "<m:ResponseCode>" + code
                + "</m:ResponseCode>" + (messageText.isEmpty() ? content : "<m:DescriptiveLinkKey>0</m:DescriptiveLinkKey>")
                + "</m:" + operation + "ResponseMessage>";
    }

    private static String response(String operation, String messages) {
        return "<m:" + operation + "Response xmlns:m=\"" + MESSAGES_NS + "\" xmlns:t=\"" + TYPES_NS + "\"><m:ResponseMessages>" + messages
                + "</m:ResponseMessages></m:" + operation + "Response>";
    }

    private static Element first(Element parent, String localName) {
        NodeList nodes = parent.getElementsByTagNameNS("*", localName);
        return nodes.getLength() == 0 ? null : (Element) nodes.item(0);
    }

    private static String text(Element parent, String localName) {
        Element element = first(parent, localName);
        return element == null ? null : element.getTextContent();
    }

    /** xs:dateTime, read as UTC when it carries no offset. */
    private static Instant instant(String dateTime) {
        TemporalAccessor parsed = DateTimeFormatter.ISO_DATE_TIME.parse(dateTime);
        return parsed.isSupported(ChronoField.OFFSET_SECONDS) ? Instant.from(parsed)
                : LocalDateTime.from(parsed).toInstant(ZoneOffset.UTC);
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
