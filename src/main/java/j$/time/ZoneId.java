package j$.time;

import j$.time.zone.ZoneRules;
import j$.util.DesugarTimeZone;
import j$.util.TimeZoneRetargetInterface;

import java.io.DataOutput;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

/**
 * Base of the two allowed zone kinds, ZoneOffset and ZoneRegion. Equality, hash code and string
 * form depend only on getId.
 */
public abstract class ZoneId implements Serializable {
   public static final Map SHORT_IDS;

   private static final long serialVersionUID = 8352817235686L;

   // Maps legacy three-letter zone IDs to region IDs or fixed offsets.
   static {
      // The array length, the loop bound and the map size are all 28, so adding an entry means
      // raising all three.
      Map.Entry[] entries = new Map.Entry[28];
      entries[0] = new AbstractMap.SimpleImmutableEntry("ACT", "Australia/Darwin");
      entries[1] = new AbstractMap.SimpleImmutableEntry("AET", "Australia/Sydney");
      entries[2] = new AbstractMap.SimpleImmutableEntry("AGT", "America/Argentina/Buenos_Aires");
      entries[3] = new AbstractMap.SimpleImmutableEntry("ART", "Africa/Cairo");
      entries[4] = new AbstractMap.SimpleImmutableEntry("AST", "America/Anchorage");
      entries[5] = new AbstractMap.SimpleImmutableEntry("BET", "America/Sao_Paulo");
      entries[6] = new AbstractMap.SimpleImmutableEntry("BST", "Asia/Dhaka");
      entries[7] = new AbstractMap.SimpleImmutableEntry("CAT", "Africa/Harare");
      entries[8] = new AbstractMap.SimpleImmutableEntry("CNT", "America/St_Johns");
      entries[9] = new AbstractMap.SimpleImmutableEntry("CST", "America/Chicago");
      entries[10] = new AbstractMap.SimpleImmutableEntry("CTT", "Asia/Shanghai");
      entries[11] = new AbstractMap.SimpleImmutableEntry("EAT", "Africa/Addis_Ababa");
      entries[12] = new AbstractMap.SimpleImmutableEntry("ECT", "Europe/Paris");
      entries[13] = new AbstractMap.SimpleImmutableEntry("IET", "America/Indiana/Indianapolis");
      entries[14] = new AbstractMap.SimpleImmutableEntry("IST", "Asia/Kolkata");
      entries[15] = new AbstractMap.SimpleImmutableEntry("JST", "Asia/Tokyo");
      entries[16] = new AbstractMap.SimpleImmutableEntry("MIT", "Pacific/Apia");
      entries[17] = new AbstractMap.SimpleImmutableEntry("NET", "Asia/Yerevan");
      entries[18] = new AbstractMap.SimpleImmutableEntry("NST", "Pacific/Auckland");
      entries[19] = new AbstractMap.SimpleImmutableEntry("PLT", "Asia/Karachi");
      entries[20] = new AbstractMap.SimpleImmutableEntry("PNT", "America/Phoenix");
      entries[21] = new AbstractMap.SimpleImmutableEntry("PRT", "America/Puerto_Rico");
      entries[22] = new AbstractMap.SimpleImmutableEntry("PST", "America/Los_Angeles");
      entries[23] = new AbstractMap.SimpleImmutableEntry("SST", "Pacific/Guadalcanal");
      entries[24] = new AbstractMap.SimpleImmutableEntry("VST", "Asia/Ho_Chi_Minh");
      // These three map to fixed offsets, not regions, so they never follow daylight saving.
      entries[25] = new AbstractMap.SimpleImmutableEntry("EST", "-05:00");
      entries[26] = new AbstractMap.SimpleImmutableEntry("MST", "-07:00");
      entries[27] = new AbstractMap.SimpleImmutableEntry("HST", "-10:00");
      HashMap map = new HashMap(28);
      for(int i = 0; i < 28; i++) {
         Map.Entry entry = entries[i];
         Object key = entry.getKey();
         Objects.requireNonNull(key);
         Object value = entry.getValue();
         Objects.requireNonNull(value);
         // A repeated short ID makes class initialisation fail instead of silently replacing the
         // earlier mapping.
         if(map.put(key, value) != null) {
            throw new IllegalArgumentException("duplicate key: " + key);
         }
      }
      SHORT_IDS = Collections.unmodifiableMap(map);
   }

   ZoneId() {
      // Any other subclass is refused at construction.
      if(this.getClass() != ZoneOffset.class && this.getClass() != ZoneRegion.class) {
         throw new AssertionError("Invalid subclass");
      }
   }

   static ZoneId of(String zoneId, boolean checkAvailable) {
      Objects.requireNonNull(zoneId, "zoneId");
      // IDs of one character, or starting with a sign, are parsed as plain offsets, for example
      // "Z" or "+01:00".
      if(zoneId.length() > 1 && !zoneId.startsWith("+") && !zoneId.startsWith("-")) {
         // Detect a "UTC", "GMT" or "UT" prefix that may be followed by an offset.
         String prefix;
         // "UTC" and "GMT" are checked before "UT". Otherwise "UTC+01:00" would get the prefix
         // "UT" and the remainder "C+01:00".
         if(!zoneId.startsWith("UTC") && !zoneId.startsWith("GMT")) {
            if(zoneId.startsWith("UT")) {
               prefix = "UT";
            } else {
               prefix = null;
            }
         } else {
            prefix = zoneId.substring(0, 3);
         }

         if(prefix != null) {
            ZoneId result;
            // A bare prefix such as "GMT" becomes a region with a zero offset.
            if(zoneId.length() == prefix.length()) {
               result = ofOffset(prefix, ZoneOffset.UTC);
            } else {
               // If no sign follows the prefix, the whole ID is looked up as a region, for example
               // "GMT0".
               if(zoneId.charAt(prefix.length()) != '+' && zoneId.charAt(prefix.length()) != '-') {
                  result = ZoneRegion.ofId(zoneId, checkAvailable);
               } else {
                  try {
                     ZoneOffset offset = ZoneOffset.of(zoneId.substring(prefix.length()));
                     if(offset == ZoneOffset.UTC) {
                        result = ofOffset(prefix, offset);
                     } else {
                        result = ofOffset(prefix, offset);
                     }
                  } catch (DateTimeException e) {
                     // The exception is rethrown so its message names the whole ID, not only the
                     // offset part.
                     throw new DateTimeException("Invalid ID for offset-based ZoneId: " + zoneId, e);
                  }
               }
            }

            return result;
         } else {
            return ZoneRegion.ofId(zoneId, checkAvailable);
         }
      } else {
         return ZoneOffset.of(zoneId);
      }
   }

   public static ZoneId of(String zoneId, Map aliasMap) {
      Objects.requireNonNull(zoneId, "zoneId");
      Objects.requireNonNull(aliasMap, "aliasMap");
      // An ID that is not in aliasMap is used unchanged. The result is always checked against the
      // available regions.
      String id = (String)aliasMap.get(zoneId);
      if(id == null) {
         id = zoneId;
      }

      return of(id, true);
   }

   public static ZoneId ofOffset(String prefix, ZoneOffset offset) {
      Objects.requireNonNull(prefix, "prefix");
      Objects.requireNonNull(offset, "offset");
      // An empty prefix returns the bare offset rather than a region.
      if(prefix.isEmpty()) {
         return offset;
      } else if(!prefix.equals("GMT") && !prefix.equals("UTC") && !prefix.equals("UT")) {
         throw new IllegalArgumentException("prefix should be GMT, UTC or UT, is: " + prefix);
      } else {
         // A nonzero offset is appended to the prefix: "UTC" with +01:00 gives "UTC+01:00". A zero
         // offset leaves just "UTC".
         if(offset.getTotalSeconds() != 0) {
            prefix = prefix.concat(offset.getId());
         }

         return new ZoneRegion(prefix, ZoneRules.of(offset));
      }
   }

   /**
    * Plain deserialization is refused. Instances are read back only through the Ser object
    * returned by writeReplace.
    */
   private void readObject(ObjectInputStream stream) throws InvalidObjectException {
      throw new InvalidObjectException("Deserialization via serialization delegate");
   }

   public static ZoneId systemDefault() {
      TimeZone zone = TimeZone.getDefault();
      // Zones that implement TimeZoneRetargetInterface convert themselves. All others go through
      // DesugarTimeZone.
      return zone instanceof TimeZoneRetargetInterface?((TimeZoneRetargetInterface)zone).toZoneId():DesugarTimeZone.toZoneId(zone);
   }

   private Object writeReplace() {
      return new Ser((byte)7, this);
   }

   public boolean equals(Object other) {
      boolean result;
      if(this != other) {
         label23: {
            // Only the ID strings are compared, so the subclass and the rules play no part.
            if(other instanceof ZoneId) {
               ZoneId otherId = (ZoneId)other;
               if(this.getId().equals(otherId.getId())) {
                  break label23;
               }
            }

            result = false;
            return result;
         }
      }

      result = true;
      return result;
   }

   public abstract String getId();

   public abstract ZoneRules getRules();

   public int hashCode() {
      return this.getId().hashCode();
   }

   public String toString() {
      return this.getId();
   }

   abstract void write(DataOutput out) throws IOException;
}
