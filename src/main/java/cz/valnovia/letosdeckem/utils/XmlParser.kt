/*
 * Turns an XML document whose root is map into a list of Location objects, using Android's pull
 * parser. parseLocations walks the root's children and hands each location element to
 * parseLocationElement. That method builds a Location from the element's attributes, then fills in
 * further fields with copy, one known child at a time. Every reader is entered on its element's
 * start tag and returns on that element's end tag, so the caller's next() moves past it. Elements
 * nobody handles go through skip.
 */
package cz.valnovia.letosdeckem.utils

import android.util.Xml
import cz.valnovia.letosdeckem.features.map.domain.model.Address
import cz.valnovia.letosdeckem.features.map.domain.model.Gps
import cz.valnovia.letosdeckem.features.map.domain.model.Location
import cz.valnovia.letosdeckem.features.map.domain.model.Owner
import cz.valnovia.letosdeckem.features.map.domain.model.SheetType
import cz.valnovia.letosdeckem.features.map.domain.model.Type
import java.io.ByteArrayInputStream
import java.io.IOException
import java.nio.charset.StandardCharsets
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

class XmlParser {

    /**
     * Kept null, so each require checks only the event type and the tag name.
     */
    private var ns: String? = null

    /**
     * XML and IO errors are caught here, so the caller gets the locations completed before the
     * error and loses the one being read; any other exception reaches the caller.
     */
    fun parseLocations(xml: String): ArrayList<Location> {

        val resultList = ArrayList<Location>()
        // The string is encoded as UTF-8 to match the encoding passed to setInput.
        val stream = ByteArrayInputStream(xml.toByteArray(StandardCharsets.UTF_8))
        try {
            val parser = Xml.newPullParser()

            // Disable namespaces
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)

            parser.setInput(stream, "UTF-8")
            // Moves past leading whitespace to the root start tag, and throws if other content
            // comes first.
            parser.nextTag()

            // A root other than map throws here, and the method then returns an empty list.
            parser.require(XmlPullParser.START_TAG, ns, "map");

            // Stops at the first end tag reached here. Each child handler must leave the parser on
            // its own end tag, and other children are skipped whole.
            while (parser.next() != XmlPullParser.END_TAG) {
                // Text and whitespace between children are ignored.
                if (parser.eventType != XmlPullParser.START_TAG) {
                    continue
                }
                if (parser.name != "location") {
                    skip(parser)
                    continue
                }
                resultList.add(parseLocationElement(parser))
            }
        } catch (e: XmlPullParserException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return resultList
    }

    /**
     * The parser must sit on a start tag, otherwise check throws IllegalStateException. The
     * counter i starts at 1 for that tag and the loop runs until it is back at 0, leaving the
     * parser on the tag that closes the skipped element.
     */
    @Throws(XmlPullParserException::class, IOException::class)
    private fun skip(xmlPullParser: XmlPullParser) {
        check(xmlPullParser.eventType == XmlPullParser.START_TAG)

        var i = 1
        while (i != 0) {
            when (xmlPullParser.next()) {
                2 -> i++
                3 -> i--
            }
        }
    }

    /**
     * Attributes have to be read while the parser is still on the start tag. A missing id or type
     * reaches the model as null. active is true only for the exact text "true". If a child element
     * appears twice, the later value overwrites the earlier one.
     */
    private fun parseLocationElement(xmlPullParser: XmlPullParser): Location {

        xmlPullParser.require(XmlPullParser.START_TAG, ns, "location");

        var location = Location(
            xmlPullParser.getAttributeValue(ns, "id"),
            xmlPullParser.getAttributeValue(ns, "active") == "true",
            Type.fromXmlString(xmlPullParser.getAttributeValue(ns, "type")),
            ""
        )

        // Ends on the location's own end tag, because every handled child returns on its own end
        // tag.
        while (xmlPullParser.next() != XmlPullParser.END_TAG) {
            if (xmlPullParser.eventType != XmlPullParser.START_TAG) {
                continue
            }

            when (xmlPullParser.name) {
                "title" -> location = location.copy(title = readTag(xmlPullParser, "title"))
                "description" -> location = location.copy(description = readTag(xmlPullParser, "description"))
                "contestCode" -> location = location.copy(contestCode = readTag(xmlPullParser, "contestCode"))
                "address" -> location = location.copy(address = readAddress(xmlPullParser))
                "openingHours" -> location = location.copy(openingHours = readOpeningHours(xmlPullParser))
                "admission" -> location = location.copy(admission = readAdmission(xmlPullParser))
                "website" -> location = location.copy(website = readWebsite(xmlPullParser))
                "gps" -> location = location.copy(gps = readGps(xmlPullParser))
                "sheet" -> location = location.copy(sheetType = readSheet(xmlPullParser))
                "owner" -> location = location.copy(owner = readOwner(xmlPullParser))
                "phone" -> location = location.copy(phone = readTag(xmlPullParser, "phone"))
                else -> skip(xmlPullParser)
            }

        }

        return location
    }

    private fun readAddress(xmlPullParser: XmlPullParser): Address {

        // Fields with no matching child keep the defaults from Address().
        var result = Address()
        xmlPullParser.require(XmlPullParser.START_TAG, ns, "address")

        // do-while, so the first pass sees <address> itself, which is passed over. Each case
        // leaves the parser on the child's end tag, and next() moves past it; unknown children are
        // skipped whole.
        do {
            if (xmlPullParser.eventType != XmlPullParser.START_TAG) {
                continue
            }

            when (xmlPullParser.name) {
                "street" -> {
                    xmlPullParser.require(XmlPullParser.START_TAG, ns, "street")

                    // readText leaves the parser on the street end tag, both for text content and
                    // for an empty element, so the following require holds.
                    result = result.copy(street = readText(xmlPullParser))

                    xmlPullParser.require(XmlPullParser.END_TAG, ns, "street")
                }
                "town" -> {
                    xmlPullParser.require(XmlPullParser.START_TAG, ns, "town")

                    result = result.copy(town = readText(xmlPullParser))

                    xmlPullParser.require(XmlPullParser.END_TAG, ns, "town")
                }
                "address" -> {}
                else -> skip(xmlPullParser)
            }

        } while (xmlPullParser.next() != XmlPullParser.END_TAG)

        return result
    }

    /**
     * Collects the value children in document order, e.g. two values "9-12" and "13-17" give
     * ["9-12", "13-17"]. An empty element gives an empty list.
     */
    private fun readOpeningHours(xmlPullParser: XmlPullParser): List<String> {

        xmlPullParser.require(XmlPullParser.START_TAG, ns, "openingHours");

        val resultList = readOpeningHoursList(xmlPullParser)

        xmlPullParser.require(XmlPullParser.END_TAG, ns, "openingHours")

        return resultList
    }

    /**
     * Stops on the first end tag that is not consumed by a child, so readOpeningHours can require
     * it to be openingHours. readAdmissionsList works the same way.
     */
    private fun readOpeningHoursList(xmlPullParser: XmlPullParser): ArrayList<String> {

        val resultList = ArrayList<String>()
        while (xmlPullParser.next() != XmlPullParser.END_TAG) {
            if (xmlPullParser.eventType != XmlPullParser.START_TAG) {
                continue
            }

            if (xmlPullParser.name == "value") {
                resultList += readTag(xmlPullParser, "value")

            } else {
                skip(xmlPullParser)
            }

        }
        return resultList
    }

    private fun readAdmission(xmlPullParser: XmlPullParser): List<String> {

        xmlPullParser.require(XmlPullParser.START_TAG, ns, "admission");

        val resultList = readAdmissionsList(xmlPullParser)

        xmlPullParser.require(XmlPullParser.END_TAG, ns, "admission")

        return resultList
    }

    private fun readAdmissionsList(xmlPullParser: XmlPullParser): ArrayList<String> {

        val resultList = ArrayList<String>()
        while (xmlPullParser.next() != XmlPullParser.END_TAG) {
            if (xmlPullParser.eventType != XmlPullParser.START_TAG) {
                continue
            }

            if (xmlPullParser.name == "value") {
                resultList += readTag(xmlPullParser, "value")

            } else {
                skip(xmlPullParser)
            }

        }
        return resultList
    }

    /**
     * The URL comes only from the href attribute; content inside the element is never read.
     */
    private fun readWebsite(xmlPullParser: XmlPullParser): String {

        xmlPullParser.require(XmlPullParser.START_TAG, ns, "website")

        val url = xmlPullParser.getAttributeValue(ns, "href")

        // Expects the element to be empty or to contain only whitespace; a child element or other
        // text makes nextTag or require throw.
        xmlPullParser.nextTag()
        xmlPullParser.require(XmlPullParser.END_TAG, ns, "website")

        return url
    }

    private fun readGps(xmlPullParser: XmlPullParser): Gps? {
        xmlPullParser.require(XmlPullParser.START_TAG, ns, "gps");

        // Both coordinates are read from attributes before the parser leaves the start tag.
        val north = xmlPullParser.getAttributeValue(ns, "n")
        val east = xmlPullParser.getAttributeValue(ns, "e")

        xmlPullParser.nextTag()
        xmlPullParser.require(XmlPullParser.END_TAG, ns, "gps")

        // Either coordinate missing or empty gives no Gps. E.g. n="50.1" e="14.4" gives
        // Gps(50.1f, 14.4f).
        if (north.isNullOrEmpty() || east.isNullOrEmpty()) {
            return null
        }

        // toFloat throws on a value that is not a number.
        return Gps(north.toFloat(), east.toFloat())
    }

    /**
     * The type attribute is parsed as an Int, and topic is passed on unchanged.
     */
    private fun readSheet(xmlPullParser: XmlPullParser): SheetType {
        xmlPullParser.require(XmlPullParser.START_TAG, ns, "sheet");

        val number = xmlPullParser.getAttributeValue(ns, "type")
        val topic = xmlPullParser.getAttributeValue(ns, "topic")

        xmlPullParser.nextTag()
        xmlPullParser.require(XmlPullParser.END_TAG, ns, "sheet")

        // toInt throws if type is missing or not an integer. parseLocations catches only XML and
        // IO exceptions, so that failure reaches the caller.
        return SheetType(number.toInt(), topic)
    }

    // Reads the text content of the given tag.
    @Throws(IOException::class, XmlPullParserException::class)
    private fun readTag(xmlPullParser: XmlPullParser, node: String): String {
        xmlPullParser.require(XmlPullParser.START_TAG, ns, node)
        val result = readText(xmlPullParser)
        xmlPullParser.require(XmlPullParser.END_TAG, ns, node)
        return result
    }

    // Reads the text of the current element, or an empty string if it has none.
    @Throws(IOException::class, XmlPullParserException::class)
    private fun readText(xmlPullParser: XmlPullParser): String {
        // Example: <title>Hrad</title> returns "Hrad" and nextTag stops on the title end tag.
        // <title/> returns "" because next() has already landed on that end tag.
        var result = ""
        if (xmlPullParser.next() == XmlPullParser.TEXT) {
            result = xmlPullParser.text
            xmlPullParser.nextTag()
        }
        return result
    }

    /**
     * The owner's name comes from the element's text and the link from its href attribute.
     */
    private fun readOwner(xmlPullParser: XmlPullParser): Owner {
        xmlPullParser.require(XmlPullParser.START_TAG, ns, "owner")

        val href = xmlPullParser.getAttributeValue(ns, "href")
        val name = readText(xmlPullParser)
        xmlPullParser.require(XmlPullParser.END_TAG, ns, "owner")

        return Owner(name, href)
    }
}
