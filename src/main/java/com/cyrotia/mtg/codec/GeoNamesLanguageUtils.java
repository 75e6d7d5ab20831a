/*
 * Rewrites street names written in Russian, or in transliterations of Russian, so they can be
 * shown in Russian, German or English. It expands abbreviations and transliterations into Russian
 * words, puts adjectives and street-type words into the accusative or dative case, translates the
 * type words, and reorders the name and the type. The swap methods other than old_swapStreetName
 * share one scheme: the regex ^(.* +)?(type)( +.*)?$ isolates one whole type word, exactly one of
 * the groups before or after it must hold the name, and a predicate for the grammatical case or
 * language decides whether the type goes after the name. If the type stands alone or sits between
 * two parts of the name, the swap methods leave the string unchanged. All state is static, and the
 * translateStreetTypes flag gates the German and English translation of type words.
 */
package com.cyrotia.mtg.codec;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeoNamesLanguageUtils {
   private static final String TAG                     = "GeoNamesLanguageUtils";
   /**
    * The shared logger. Methods use d to trace their inputs and results, and e when an input does
    * not have the expected shape.
    */
   private static       IDaLogger logger               = LoggerObtainer.getLogger();
   private static IDaHtmlCleaner cleaner               = LoggerObtainer.getCleaner();
   /**
    * When this is false, serviceWordsToDe and serviceWordsToEn return their input as given, and
    * de_serviceWordsToEnd searches for the Russian type words instead of the German ones.
    */
   private static boolean        translateStreetTypes  = true;

   /**
    * Counts single space characters, not words: "a  b" gives 2 and an empty string gives 0.
    * Callers trim first and add one, which gives a word count only for text with single spaces.
    */
   public static int countBlanks(String text) {
      int rv = 0;
      int i = text.indexOf(" ");
      while (i >= 0) {
         rv++;
         i = text.indexOf(" ", i+1);
      }
      return rv;
   }
   /**
    * The prefix is removed wherever it occurs and the reversed pair is appended, so "Kai Fluss
    * Moika" becomes "Moika Fluss Kai". Returns null when neither prefix is present, and
    * de_serviceWordsToEnd relies on that null to fall through to its general rule.
    */
   public static String de2DeOrderForTwoComponentNames(String name) {
      String rv = null;
      if (name.contains("Kai Fluss ")) {
         rv = name.replace("Kai Fluss ","").trim() + " Fluss Kai";
      } else if (name.contains("Kai Kanal ")) {
         rv = name.replace("Kai Kanal ","").trim() + " Kanal Kai";
      }

      logger.d(TAG, "ruen2De2ComponentNames: return=" + rv);
      return rv;
   }
   /**
    * Reorders an already translated German name so that the type word comes last. The
    * two-component river and canal forms are handled first.
    */
   public static String de_serviceWordsToEnd(String rv) {
      logger.d(TAG, "de_serviceWordsToEnd(" + rv + ")");
      String tmp = de2DeOrderForTwoComponentNames(rv);
      if (tmp != null) {
         return tmp;
      } else {
         // The Russian pattern is passed through serviceWordsToDe so that it matches translated
         // text. It becomes (Straße|Kai|Gasse|мост|Gasse|Prospekt|Platz), because мост is
         // translated only at the start or end of a string next to a space, and both переулок and
         // проезд map to Gasse.
         final String aPattern = serviceWordsToDe("^(.* +)?(улица|набережная|переулок|мост|проезд|проспект|площадь)( +.*)?$");
         final Pattern p = Pattern.compile(aPattern);
         final Matcher m = p.matcher(rv);
         final boolean found = m.find();
         logger.d(TAG, "de_serviceWordsToEnd: pattern [" + aPattern + "] was"
                 + (found?"":" not") + " found in the string [" + rv + "]");
         if (found) {
            final String groupStreetType  = m.group(2);
            final String groupStreetName3 = m.group(3);
            final String groupStreetName  = m.group(1);

            logger.d(TAG, "de_serviceWordsToEnd: find: 1: "+groupStreetName+" 2: "+groupStreetType + " 0: " + m.group(0) + " 3:" + groupStreetName3 );
            // Group 1 holds the name before the type, with its trailing spaces, and group 3 holds
            // the name after the type, with its leading spaces. Exactly one of them must be
            // present for a reorder; otherwise rv is returned unchanged.
            if (groupStreetName == null) {
               // street type comes first
               if (groupStreetName3 == null) {
                  logger.e(TAG, "de_serviceWordsToEnd: both 1 and 3 absent - wrong data?");
                  return rv;
               }
               logger.d(TAG, "de_serviceWordsToEnd: case 1");
               // The German predicate returns true for every input, so the type always ends up
               // last: "Straße Nevsky" gives "Nevsky Straße", and "Nevsky Straße" stays as it is.
               if (isStreetTypeShouldBeAfterStreetName_De(groupStreetType
                                               , groupStreetName3)) {
                  rv = groupStreetName3.trim() + " " + groupStreetType;
               } else {
                  rv = groupStreetType + " " + groupStreetName3.trim();
               }
            } else if (groupStreetName3 == null) {
               // street type comes last
               logger.d(TAG, "de_serviceWordsToEnd: case 2");
               logger.d(TAG, "de_serviceWordsToEnd: groupStreetType=" + groupStreetType);
               if (isStreetTypeShouldBeAfterStreetName_De(groupStreetType
                                               , groupStreetName)) {
                  rv = groupStreetName.trim() + " " + groupStreetType;
               } else {
                  rv = groupStreetType + " " + groupStreetName.trim();
               }
            } else {
               // absurd
               logger.e(TAG, "de_serviceWordsToEnd: both 1 and 3 present - unknown construction");
            }
         } else {
            logger.e(TAG, "de_serviceWordsToEnd: pattern not found");
         }
      }
      return rv;
   }
   /**
    * Chooses the word order for accusative names. The regex finds any word that ends in ую or ий,
    * followed by a space or the end of the name, which are accusative adjective endings. Only then
    * can the type go after the name. For types starting with набе this holds only if the name is
    * one word; for types starting with ули, прос or площ it always holds; every other case keeps
    * the type first. For example, ("улицу", " Садовую") gives true and ("улицу", " Льва Толстого")
    * gives false.
    */
   private static boolean isStreetTypeShouldBeAfterStreetName_Accusative(String streetType, String streetName) {
      boolean rv = false;
      logger.d(TAG, "isStreetTypeShouldBeAfterStreetName_Accusative(" + streetType + "," + streetName + ")");
      String aPattern = "(.*)(ую|ий)( |$)(.*)";
      final Pattern p = Pattern.compile(aPattern);
      final Matcher m = p.matcher(streetName);
      if (m.find()) {
         logger.d(TAG, "isStreetTypeShouldBeAfterStreetName_Accusative: pattern has been found");
         if (streetType.startsWith("набе")) {
            // The name is trimmed first because callers pass the regex groups with their edge
            // spaces; a name of two or more words keeps the embankment type in front.
            int countWords = countBlanks(streetName.trim()) + 1;
            logger.d(TAG, "isStreetTypeShouldBeAfterStreetName_Accusative: countWords=" + countWords + "(" + streetName + ")");
            if (countWords < 2) {
               rv = true;
            }
         } else if (streetType.startsWith("ули") || streetType.startsWith("прос") || streetType.startsWith("площ")) {
            rv = true;
         }
      } else {
         logger.d(TAG, "isStreetTypeShouldBeAfterStreetName_Accusative: pattern NOT found");
         if (streetType.startsWith("ули")) {
            // keep the default order
         }
      }

      logger.d(TAG, "isStreetTypeShouldBeAfterStreetName_Accusative: recommended order: "
                        + ((rv)?("(type after name) " + streetName + " " + streetType):("(name after type) " + streetType + " " + streetName)));
      return rv;
   }
   /**
    * Dative counterpart of the accusative predicate. It looks for words ending in ой, ей or ому.
    * When one is found, a set of types moves after the name: those starting with набе, but only
    * for a one-word name, and those starting with просп, ули, переул, мост or проез.
    */
   private static boolean isStreetTypeShouldBeAfterStreetName_Dative(String streetType, String streetName) {
      boolean rv = false;
      logger.d(TAG, "isStreetTypeShouldBeAfterStreetName_Dative" + "(" + streetType + "," + streetName + ")");
      String aPattern = "(.*)(ой|ей|ому)( |$)(.*)";
      final Pattern p = Pattern.compile(aPattern);
      final Matcher m = p.matcher(streetName);
      if (m.find()) {
         logger.d(TAG, "isStreetTypeShouldBeAfterStreetName_Dative: pattern [" + aPattern + "] has been found");
         if (streetType.startsWith("набе")) {
            int countWords = countBlanks(streetName.trim()) + 1;
            logger.d(TAG, "isStreetTypeShouldBeAfterStreetName_Dative: countWords=" + countWords + "(" + streetName + ")");
            if (countWords < 2) {
               rv = true;
            }
         } else if (streetType.startsWith("просп")
                || streetType.startsWith("ули")
                || streetType.startsWith("переул")
                  || streetType.startsWith("мост")
                  || streetType.startsWith("проез")) {
            rv = true;
         }
      } else {
         logger.d(TAG, "isStreetTypeShouldBeAfterStreetName_Dative: pattern [" + aPattern + "] NOT found");
         // Without a dative adjective ending, a мост type still goes after the name, so ("мосту",
         // "Аничкову") gives true, while every other type stays first.
         if (streetType.startsWith("мост")) { 
            rv = true;
         } else if (streetType.startsWith("просп") || streetType.startsWith("ули")) {
            // keep the default order
         } else if (streetType.startsWith("переул")) {
            // keep the default order
         }
      }
      logger.d(TAG, "isStreetTypeShouldBeAfterStreetName_Dative" + ": recommended order: "
                        + ((rv)?("(type after name) " + streetName + " " + streetType):("(name after type) " + streetType + " " + streetName)));
      return rv;
   }
   /**
    * Nominative predicate that looks for words ending in ая or ый. Types starting with мост or
    * проезд match none of the prefixes in either branch, so they always go first: ("мост",
    * "Дворцовый ") gives false.
    */
   private static boolean isStreetTypeShouldBeAfterStreetName_Nominative(String streetType, String streetName) {
      boolean rv = false;
      logger.d(TAG, "isStreetTypeShouldBeAfterStreetName_Nominative(" + streetType + "," + streetName + ")");
      final String aPattern = "(.*)(ая|ый)( |$)(.*)";
      final Pattern p = Pattern.compile(aPattern);
      final Matcher m = p.matcher(streetName);
      if (m.find()) {
         logger.d(TAG, "isStreetTypeShouldBeAfterStreetName_Nominative: pattern has been found");

         // The переулок types go after the name whenever an ая or ый ending is found, whatever the
         // number of words.
         if (streetType.startsWith("пере")) {
            rv=true;
         } else if (streetType.startsWith("набе")) {
            int countWords = countBlanks(streetName.trim()) + 1;
            logger.d(TAG, "isStreetTypeShouldBeAfterStreetName_Accusative: countWords=" + countWords + "(" + streetName + ")");
            if (countWords < 2) {
               rv = true;
            }
         } else if (streetType.startsWith("ули") || streetType.startsWith("прос")) {
            rv = true;
         }
      } else {
         logger.d(TAG, "isStreetTypeShouldBeAfterStreetName_Nominative: pattern NOT found");
         if (streetType.startsWith("ули")) {
            // keep the default order
         } else if (streetType.startsWith("прос")) {
            // A type starting with прос returns true in both branches, so проспект always follows
            // the name in the nominative.
            rv = true;
         }
      }
      logger.d(TAG, "isStreetTypeShouldBeAfterStreetName_Nominative: recommended order: "
                        + ((rv)?("(type after name) " + streetName + " " + streetType):("(name after type) " + streetType + " " + streetName)));
      return rv;
   }

   /**
    * Always true, so swapStreetNameEn always places the type after the name.
    */
   private static boolean isStreetTypeShouldBeAfterStreetName_En(String streetType, String streetName) {
      return true;
   }
   /**
    * Always true, so de_serviceWordsToEnd always places the type after the name.
    */
   private static boolean isStreetTypeShouldBeAfterStreetName_De(String streetType, String streetName) {
      return true;
   }
   /**
    * Swaps a name that ends with a dative type word so that the type comes first. The greedy group
    * 2 takes everything up to the last type word that is followed by spaces or the end. For
    * example, "Невскому проспекту" becomes "проспекту Невскому".
    */
   public static String old_swapStreetName(String rv) {
      logger.d(TAG, "swapStreetName: " + rv);
      final String aPattern = "(^| +)(.+) +(улице|набережной|переулку|мосту|проезду|проспекту)( +|$)";
      final Pattern p = Pattern.compile(aPattern);
      final Matcher m = p.matcher(rv);
      final boolean found = m.find();
      logger.d(TAG, "to swap: " + rv);
      if (found) {
         logger.d(TAG, "find: 1: "+m.group(1)+" 2: "+m.group(2) + " 0: " + m.group(0) + " 4:" + m.group(4) );
         
         final String gS2 = m.group(2).trim();
         // Names ending in ая or ой are left in their order, so "Дворцовой набережной" is returned
         // unchanged.
         if (gS2.endsWith("ая") || gS2.endsWith("ой")) {
            logger.d(TAG, "skip swap: " + gS2);
         } else {
            rv = m.group(1) + m.group(3) + " " + m.group(2).trim() + m.group(4);
         }
      } else {
         logger.d(TAG, "nothing found");

         // trying another pattern
         final String aPatternRe = "(^| +)(улице|набережной) +(.+ая)( +|$)";
         // Reverse case used when the first pattern fails: an улице or набережной type followed by
         // a word ending in ая is moved after that word, so "набережной Английская" becomes
         // "Английская набережной".
         final Pattern pRe = Pattern.compile(aPatternRe);
         final Matcher mRe = pRe.matcher(rv);
         if (mRe.find() ) {
            logger.d(TAG, "subject to backswap has been found");
            logger.d(TAG, "find: 1: "+mRe.group(1)+" 2: "+mRe.group(2) + " 0: " + mRe.group(0) + " 4:" + mRe.group(4) );
            rv = mRe.group(1) + mRe.group(3) + " " + mRe.group(2) + mRe.group(4);
         }
      }
      return rv;
   }
    /**
     * Converts the nominative feminine types and adjectives to the accusative. It runs only if
     * улица, набережная or площадь is present. Площадь needs no change because its accusative form
     * is the same.
     */
    public static String ruToAccusativeGrammarCase(String rv) {
      logger.d(TAG, "ruToAccusativeGrammarCase(" + rv + ")");
      if (rv.contains("улица") || rv.contains("набережная") || rv.contains("площадь")) {
         // After улица and набережная are rewritten, every remaining ая before a space or the end
         // becomes ую, keeping the delimiter through $2: "Садовая улица" gives "Садовую улицу".
         rv = rv.replaceAll("улица", "улицу")
                .replaceAll("набережная", "набережную")
                .replaceAll("(ая)($| )", "ую$2");
      }
      return rv;
   }
    
   /**
    * Reorders accusative names, as produced by ruToAccusativeGrammarCase, using the accusative
    * predicate. For example, "улицу Садовую" has no group 1, so group 3 " Садовую" is the name;
    * the predicate returns true and the result is "Садовую улицу".
    */
   public static String swapStreetName_Accusative(String rv) {
      logger.d(TAG, "swapStreetName_Accusative(" + rv + ")");
      final String aPattern = "^(.* +)?(улицу|набережную|площадь)( +.*)?$";
      final Pattern p = Pattern.compile(aPattern);
      final Matcher m = p.matcher(rv);
      final boolean found = m.find();
      logger.d(TAG, "swapStreetName_Accusative: pattern was" + (found?"":" not") + " found");
      if (found) {
        String groupStreetType  = m.group(2);
        String groupStreetName3 = m.group(3);
        String groupStreetName  = m.group(1);
        logger.d(TAG, "swapStreetName_Accusative: find: 1: "+groupStreetName+" 2: "+groupStreetType+" 0: "+m.group(0)+" 3:"+groupStreetName3);
        if (groupStreetName == null) {
          // street type comes first
          if (groupStreetName3 == null) {
            logger.e(TAG, "swapStreetName_Accusative: both 1 and 3 absent - wrong data?");
            return rv;
          }
          logger.d(TAG, "swapStreetName_Accusative: case 1");
          if (isStreetTypeShouldBeAfterStreetName_Accusative(groupStreetType, groupStreetName3)) {
            rv = groupStreetName3.trim() + " " + groupStreetType;
          } else {
            rv = groupStreetType + " " + groupStreetName3.trim();
          }
        } else if (groupStreetName3 == null) {
          // street type comes last
          logger.d(TAG, "swapStreetName_Accusative: case 2");
          logger.d(TAG, "swapStreetName_Accusative: groupStreetType=" + groupStreetType);
          if (isStreetTypeShouldBeAfterStreetName_Accusative(groupStreetType, groupStreetName)) {
            rv = groupStreetName.trim() + " " + groupStreetType;
          } else {
            rv = groupStreetType + " " + groupStreetName.trim();
          }
        } else {
          // absurd
          logger.e(TAG, "swapStreetName_Accusative: both 1 and 3 present - unknown construction");
        }
      } else {
        logger.e(TAG, "swapStreetName_Accusative: pattern ["+aPattern+"] not found in " + ("[" + rv + "]"));
        // The other type words, переулок, мост, проезд and проспект, are written the same in the
        // accusative and the nominative, so a name without улицу, набережную or площадь is passed
        // to the nominative swap.
        rv = swapStreetName_Nominative(rv);
      }

      return rv;
   }

    /**
     * Converts a nominative name to the dative and settles the position of the type along the way.
     */
    public static String ruToDativeGrammarCase(String rv) {
      logger.d(TAG, "ruToDativeGrammarCase(" + rv + ")");
      // Lower-casing the type word first lets the lower-case literals below match input such as
      // "Невский Проспект". Runs of spaces are collapsed so that countBlanks gives the real word
      // count.
      String collapsed = serviceWordsToLowerCase(rv).replaceAll(" +", " ");
      // names of more than two words get the street type moved
      String result = collapsed;
      if (countBlanks(collapsed) + 1 > 2) {
         int direction = 0;
         // When several types are present, the priority is улица, then набережная, then площадь.
         // Only the type with the highest priority is put back later.
         if (result.contains("улица")) {
            direction = 1;
         } else if (result.contains("набережная")) {
            direction = 2;
         } else if (result.contains("площадь")) {
            direction = 3;
         }
         if (direction > 0) {
            // All three type words are removed, not only the one that set the direction.
            String tmp = result.replaceAll("(улица|набережная|площадь)", "");
            tmp = tmp.trim();
            // An ая, or the transliterated aya, before a space or the end becomes "ой ", the
            // dative feminine adjective ending. The trailing space this leaves is stripped and
            // inner runs of spaces are collapsed.
            result = tmp.replaceAll("(ая|aya)( |$)", "ой ").replaceAll(" +$", "")
                  .replaceAll(" +", " ");

            String postfix = "";
            if (direction == 1) {
               postfix = "улица";
            } else if (direction == 2) {
               postfix = "набережная";
            } else {
               postfix = "площадь";
            }
            // If no adjective changed, the type goes back in front; otherwise it goes after the
            // name. "улица Большая Морская" gives "Большой Морской улица", which the chain below
            // turns into "Большой Морской улице". "улица Льва Толстого" keeps the type first and
            // ends as "улице Льва Толстого".
            if (result.equals(tmp)) {
               logger.d(TAG, "equals: [" + tmp + "]");
               result = postfix + " " + tmp;
            } else {
               logger.d(TAG, "changed: [" + result + "]");
               result = result + " " + postfix;
            }
         }

         rv = result;
         logger.d(TAG, "ruToDativeGrammarCase - str1: " + result);
      } else {
         // For names of two words or fewer, only an adjective directly before the type is
         // inflected here: "Садовая улица" becomes "Садовой улица".
         rv = result.replaceAll("(ая|aya) (улица|набережная|площадь)", "ой $2");
      }
      // In either branch, this catches a type followed by a word ending in ая and moves the type
      // after the inflected word. "улица Садовая" becomes " Садовой улица", keeping the space
      // captured in group 2.
      rv = rv.replaceAll("(улица|набережная|площадь)( +[a-zA-zа-яёА-ЯЁ]+)(ая|aya)", "$2ой $1");
      // Masculine adjectives ending in ский take the dative ending скому, so "Невский" becomes
      // "Невскому".
      rv = rv.replaceAll("ский", "скому");
      // Nominative type words become dative. These are substring replacements, so the input must
      // still be nominative. The final step fixes the adjective once мост has become мосту:
      // "Дворцовый мост" gives "Дворцовому мосту".
      rv = rv.replaceAll("проспект", "проспекту")
         .replaceAll("набережная", "набережной")
           .replaceAll("площадь", "площади")
          .replaceAll("улица", "улице")
          .replaceAll("переулок", "переулку")
        .replaceAll("Марсово поле", "Марсову полю")
           .replaceAll("мост", "мосту")
           .replaceAll("проезд", "проезду")
           .replaceAll("ый мос", "ому мос");
      return rv;
   }

   public static String ruObjectNameToNominativeGrammarCase(String rv) {
      logger.d(TAG, "ruObjectNameToNominativeGrammarCase(" + rv + ")");
      // Puts the river name back into the nominative and moves the phrase "набережная реки " to
      // the front: "набережная реки Мойки" becomes "набережная реки Мойка".
      if (rv.contains("набережная реки ")) {
         String tmp = rv.replace("набережная реки ", "").replaceAll("ки$", "ка");
         rv = "набережная реки " + tmp;
      }
      return rv;
   }
   /**
    * Applies only when both набережная and канала occur. Genitive adjectives ending in "ного "
    * become "ный ", and "канал набережная" is appended.
    */
   public static String ruObjectNameToDeEnNominativeGrammarCase(String rv) {
      logger.d(TAG, "ruObjectNameToDeEnNominativeGrammarCase" + "(" + rv + ")");
      String translated = null;
      // Both words must be present. Adjectives ending in "ного " get "ный ", and the result ends
      // with "канал набережная".
      if (rv.contains("набережная") && rv.contains("канала")) {
         String tmp = rv.replace("набережная","")
                        .replace("канала","")
                        .replaceAll("ного ", "ный ");
         // The space left where канала was removed separates the name from "канал". For example,
         // "набережная Обводного канала" gives " Обводный канал набережная", with the leading
         // space kept.
         translated = tmp + "канал набережная";
       }
       if (translated != null) {
         rv = translated;
      }
      return rv;
   }
   /**
    * Translates Russian type words and water names to German. It is also applied to a regex by
    * de_serviceWordsToEnd, where the anchors in these patterns decide which alternatives get
    * translated.
    */
   public static String serviceWordsToDe(String streetName) {
      logger.d(TAG, "serviceWordsToDe(" + streetName + ")");
      String rv = streetName;
      if (!translateStreetTypes) {
        return rv;
      }
      rv = rv.replaceAll("улица",          "Straße");
      rv = rv.replaceAll("набережная",     "Kai");
      rv = rv.replaceAll("площадь",        "Platz");
      rv = rv.replaceAll("переулок",       "Gasse");
      // Мост is matched only as the first or last word, so words that merely contain it stay
      // unchanged.
      rv = rv.replaceAll(" мост$",         " Brücke");
      rv = rv.replaceAll("^мост ",         "Brücke ");
      rv = rv.replaceAll("проезд",         "Gasse");
      rv = rv.replaceAll("проспект",       "Prospekt");
      // The leading space is part of the match, so реки or река is translated only after another
      // word.
      rv = rv.replaceAll(" рек(и|а)", " Fluss");
      rv = rv.replaceAll("kanala", "Kanal");
      // Канала is replaced anywhere, but plain канал only at the end or before a space; the
      // transliterated kanala is covered as well.
      rv = rv.replaceAll("(канала|канал$)", "Kanal");
      rv = rv.replaceAll("канал ", "Kanal ");
      rv = rv.replaceAll("канавк(и|а)", "Kanal");
      rv = rv.replaceAll("поле",           "Feld");
      logger.d(TAG, "serviceWordsToDe: return=" + rv);
      return rv;
   }
   /**
    * English counterpart of serviceWordsToDe, gated by the same flag. Here мост is replaced
    * anywhere, not only as the first or last word. Канавки and канавка become canal, while the
    * канал forms become Channel.
    */
   public static String serviceWordsToEn(String rv) {
      logger.d(TAG, "serviceWordsToEn(" + rv + ")");
      if (translateStreetTypes) {
        rv       = rv.replaceAll("улица",          "Street");
        rv = rv.replaceAll("набережная",     "embankment");
        rv = rv.replaceAll("площадь",        "Square");
        rv = rv.replaceAll("переулок",       "lane");
        rv = rv.replaceAll("мост",           "Bridge");
        rv = rv.replaceAll("проезд",         "passage");
        rv = rv.replaceAll("проспект",       "Prospect");
        rv = rv.replaceAll(" рек(и|а)",      " river");
        rv = rv.replaceAll("(канала|канал$)", "Channel");
        rv = rv.replaceAll("канал ", "Channel ");
        rv = rv.replaceAll("канавк(и|а)",    "canal");
        rv = rv.replaceAll("поле",           "Field");
      }
      return rv;
   }

   /**
    * Translates three type words and реки to lower-case English regardless of
    * translateStreetTypes. The river rule needs a space on both sides, so a реки at the end of the
    * string is left.
    */
   public static String streetObjectsRuEnTranslate(String streetsObjectName) {
      String rv = streetsObjectName.replaceAll("улица", "street")
                                 .replaceAll("набережная", "embankment")
                                 .replaceAll("площадь", "square")
                                 .replaceAll(" рек(и) ", " river ")
                                     ;

      return rv;
   }
   /**
    * Maps transliterations and abbreviations back to Russian type words and a few fixed names.
    * Order matters: " pr." becomes " prospect" here and only later "проспект", so "Nevsky pr."
    * ends as "Невский проспект".
    */
   public static String streetDictionaryEnRuFix(String streetName) {
      logger.d(TAG, "streetDictionaryEnRuFix(" + streetName + ")");
      String rv = streetName;
      rv       = rv.replaceAll("ulitsa", "улица");
        rv = rv.replaceAll(" pr\\.", " prospect");
        rv = rv.replaceAll("most", "мост");
        rv = rv.replaceAll("(naberegnaya|neberezhnaya|naberezhnaya)", "набережная");
        // The variants with an apostrophe are replaced first; the next line covers the bare
        // spellings and capitalised forms.
        rv = rv.replaceAll("ploshchad\\'|площадь\\'", "площадь");
        rv = rv.replaceAll("(Ploshchad|ploshchad|ploschad)", "площадь");
        rv = rv.replaceAll("^пр\\. ", "проспект ");
        // The " *" lets an abbreviation with or without a following space expand to the full word
        // plus one space: "ул.Садовая" and "ул. Садовая" both give "улица Садовая". Only пер. is
        // matched away from the start.
        rv = rv.replaceAll("^ул\\. *", "улица ");
        rv = rv.replaceAll(" ул\\.", " улица");
        rv = rv.replaceAll("^пл\\. *", "площадь ");
        rv = rv.replaceAll("^наб\\. *", "набережная ");
        rv = rv.replaceAll("пер\\. *", "переулок ");
      rv = rv.replaceAll("(Engineering St|Inzhenernaya St)", "Инженерная улица");
      rv = rv.replaceAll("Nevsky", "Невский");
        rv = rv.replaceAll("prospect", "проспект");
        rv = rv.replaceAll("пр-д", "проезд");
      rv = rv.replaceAll("Dvortsovyy", "Дворцовый");
      logger.d(TAG, "streetDictionaryEnRuFix: rv = [" + rv + "]");
      return rv;
   }
   
   /**
    * Replaces a few fixed genitive river and canal phrases with English names in English word
    * order. It does not log and does not check translateStreetTypes.
    */
   public static String ru2EnAndEnOrderForTwoComponentNames(String streetName) {
      streetName = streetName.replaceAll("реки Фонтанки", "Fontanka river");
      streetName = streetName.replaceAll("реки Мойки", "Moika river");
      streetName = streetName.replaceAll("Лебяжьей канавки", "Lebyazh'ya kanavka");
      streetName = streetName.replaceAll("(канала Грибоедова|kanala Griboyedova)", "Griboyedov channel");
      streetName = streetName.replaceAll("Крюкова канала", "Krukov channel");

      return streetName;
   }
   /**
    * Lower-cases one capitalised or transliterated type word so that the lower-case patterns
    * elsewhere can match it.
    */
   public static String serviceWordsToLowerCase(String streetName) {
      logger.d(TAG, "serviceWordsToLowerCase" + "(" + streetName + ")");
      final String aPattern = "^(.*)(Ulitsa|Улица|Набережная|Naberegnaya|Neberezhnaya|Naberezhnaya|Plosch|Ploshc|Площадь|Prospect|Проспект)(.*)$";
      
      final Pattern p = Pattern.compile(aPattern);
      final Matcher m = p.matcher(streetName);

      if (m.find()) {
        logger.d(TAG, "serviceWordsToLowerCase" + ": found: g1=[" + m.group(1)
                                 + "] g2=[" + m.group(2)
                                 + "] g3=[" + m.group(3)
                               + "]");
        // Group 1 is greedy, so when several listed words occur only the last is lower-cased.
        // Plosch and Ploshc lower-case just that prefix of the word.
        streetName = m.group(1) + m.group(2).toLowerCase() + m.group(3);
      } else {
        logger.d(TAG, "serviceWordsToLowerCase" + ": pattern [" + aPattern + "] not found in the string [" + streetName + "] (it is ok if all service words (i.e. street types) are already in lowcase)");
      }

      return streetName;
   }
   /**
    * Reorders dative names using the dative predicate. For example, "Невскому проспекту" has group
    * 1 "Невскому "; the predicate sees the ому ending and a просп type, returns true, and the
    * output is "Невскому проспекту". "улице Льва Толстого" finds no ending and keeps the type
    * first.
    */
   public static String swapStreetName(String rv) {
      logger.d(TAG, "swapStreetName" + "(" + rv + ")");
      final String aPattern = "^(.* +)?(улице|набережной|переулку|мосту|проезду|проспекту)( +.*)?$";
      final Pattern p = Pattern.compile(aPattern);
      final Matcher m = p.matcher(rv);
      final boolean found = m.find();
      logger.d(TAG, "swapStreetName: pattern [" + aPattern + "] was" + (found?"":" not") + " found");
      if (found) {
        final String groupStreetType  = m.group(2);
        final String groupStreetName3 = m.group(3);
        final String groupStreetName  = m.group(1);
        logger.d(TAG, "swapStreetName: find: 1: [" + groupStreetName + "] 2: [" + groupStreetType + "] 0: [" + m.group(0) + "] 3:[" + groupStreetName3 + "]");
        if (groupStreetName == null) {
			// street type comes first
			if (groupStreetName3 == null) {
				logger.e(TAG, "swapStreetName: both 1 and 3 absent - wrong data?");
				return rv;
			}
			logger.d(TAG, "swapStreetName: case 1");
			if (isStreetTypeShouldBeAfterStreetName_Dative(groupStreetType
                      , groupStreetName3)) {
              rv = groupStreetName3.trim() + " " + groupStreetType;
            } else {
              rv = groupStreetType + " " + groupStreetName3.trim();
            }
        } else if (groupStreetName3 == null) {
			// street type comes last
			logger.d(TAG, "swapStreetName: case 2");
			logger.d(TAG, "swapStreetName: groupStreetType=[" + groupStreetType + "]");
			// Group 1 is trimmed before the check, unlike in the accusative and nominative swaps;
			// the ( |$) in the predicate's pattern matches either form.
			if (isStreetTypeShouldBeAfterStreetName_Dative(groupStreetType
                    , groupStreetName.trim())) {
              rv = groupStreetName.trim() + " " + groupStreetType;
            } else {
              rv = groupStreetType + " " + groupStreetName.trim();
            }
        } else {
					// absurd
					logger.e(TAG, "swapStreetName: both 1 and 3 present - unknown construction");
				}
			} else {
				logger.e(TAG, "swapStreetName: pattern [" + aPattern + "] not found in [" + rv + "]");
			}
      return rv;
   }
   /**
    * Reorders a nominative Russian name before any English translation of the type. Because the
    * English predicate is always true, "проспект Невский" becomes "Невский проспект".
    */
   public static String swapStreetNameEn(String streetName) {
      logger.d(TAG, "swapStreetNameEn" + "(" + streetName + ")");
		final Pattern p = Pattern.compile("^(.* +)?(улица|набережная|переулок|мост|проезд|проспект|площадь)( +.*)?$");
		final Matcher m = p.matcher(streetName);
		final boolean found = m.find();
		logger.d(TAG, "swapStreetNameEn: pattern [" + "^(.* +)?(улица|набережная|переулок|мост|проезд|проспект|площадь)( +.*)?$" + "] was" + (found?"":" not") + " found in the string [" + streetName + "]");
			if (found) {
				final String groupStreetType  = m.group(2);
				final String groupStreetName3 = m.group(3);
				final String groupStreetName  = m.group(1);
				logger.d(TAG, "swapStreetNameEn" + ": find: 1: " + groupStreetName + " 2: " + groupStreetType + " 0: " + m.group(0) + " 3:" + groupStreetName3);
				if (groupStreetName == null) {
					// street type comes first
					if (groupStreetName3 == null) {
						logger.e(TAG, "swapStreetName: both 1 and 3 absent - wrong data?");
						return streetName;
					}
					logger.d(TAG, "swapStreetNameEn: case 1");
					if (isStreetTypeShouldBeAfterStreetName_En(groupStreetType, groupStreetName3)) {
						streetName = groupStreetName3.trim() + " " + groupStreetType;
					} else {
						streetName = groupStreetType + " " + groupStreetName3.trim();
					}
				} else if (groupStreetName3 == null) {
					// street type comes last
					logger.d(TAG, "swapStreetNameEn: case 2");
					logger.d(TAG, "swapStreetNameEn" + ": groupStreetType=[" + groupStreetType + "]");
					if (isStreetTypeShouldBeAfterStreetName_En(groupStreetType, groupStreetName.trim())) {
						streetName = groupStreetName.trim() + " " + groupStreetType;
					} else {
						streetName = groupStreetType + " " + groupStreetName.trim();
					}
				} else {
					// absurd
					logger.e(TAG, "swapStreetNameEn: both 1 and 3 present - unknown construction");
				}
			} else {
				logger.e(TAG, "swapStreetNameEn" + ": pattern [" + "^(.* +)?(улица|набережная|переулок|мост|проезд|проспект|площадь)( +.*)?$" + "] not found in [" + streetName + "]");
			}
      return streetName;
   }
   /**
    * Reorders nominative names whose type is переулок, мост, проезд or проспект. For example,
    * "Дворцовый мост" gives group 1 "Дворцовый "; the nominative predicate returns false for мост,
    * so the result is "мост Дворцовый".
    */
   public static String swapStreetName_Nominative(String rv) {
      logger.d(TAG, "swapStreetName_Nominative(" + rv + ")");
        final String aPattern = "^(.* +)?(переулок|мост|проезд|проспект)( +.*)?$";
        final Pattern p = Pattern.compile(aPattern);
        final Matcher m = p.matcher(rv);
      if (m.find()) {
        final String groupStreetType  = m.group(2);
        final String groupStreetName3 = m.group(3);
        final String groupStreetName  = m.group(1);
        logger.d(TAG, "swapStreetName_Nominative: find: 1: " + groupStreetName + " 2: " + groupStreetType + " 0: " + m.group(0) + " 3:" + groupStreetName3);
        if (groupStreetName == null) {
			// street type comes first
			if (groupStreetName3 == null) {
				logger.e(TAG, "swapStreetName_Nominative: both 1 and 3 absent - wrong data?");
				return rv;
			}
			logger.d(TAG, "swapStreetName_Nominative: case 1");
			if (isStreetTypeShouldBeAfterStreetName_Nominative(groupStreetType, groupStreetName3)) {
				rv = groupStreetName3.trim() + " " + groupStreetType;
			} else {
				rv = groupStreetType + " " + groupStreetName3.trim();
			}
        } else if (groupStreetName3 == null) {
			// street type comes last
			logger.d(TAG, "swapStreetName_Nominative: case 2");
			logger.d(TAG, "swapStreetName_Nominative: groupStreetType=" + groupStreetType);
			if (isStreetTypeShouldBeAfterStreetName_Nominative(groupStreetType, groupStreetName)) {
				rv = groupStreetName.trim() + " " + groupStreetType;
			} else {
				rv = groupStreetType + " " + groupStreetName.trim();
			}
        } else {
					// absurd
					logger.e(TAG, "swapStreetName_Nominative: both 1 and 3 present - unknown construction");
				}
			} else {
				logger.e(TAG, "swapStreetName_Nominative: pattern not found");
			}
      return rv;
   }
}
