/*
 * Synchronises the local chat database with the chat server in both directions and exchanges room
 * keys through libsodium sealed boxes. FetchMessagesTask posts the last sync time, and
 * parseSyncResponse stores users, hotels, rooms, room memberships and messages in that order,
 * because private rooms need their owners and memberships need their rooms already stored. Along
 * the way it unseals room private keys into the cipherKeys preference map, reseals them for
 * members that lack one, and decrypts text messages. SendMessagesTask snapshots unsent items into
 * one JSON body at construction, posts it, marks exactly those items as sent, then uploads pending
 * media. Database work runs under ChatDB.MONITOR, sending under syncLock, and both directions
 * share the static dedup set and retry counters.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.util.Base64;

import com.goterl.lazysodium.LazySodiumAndroid;
import com.goterl.lazysodium.SodiumAndroid;
import com.goterl.lazysodium.interfaces.Box;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import app.bus.EngineHolder;
import logging.Logger2;
import app.media.GeneralUtils;
import app.prefs.AppPreferences;
import app.ui.handlers.ServiceCommandListener;

import chat.BaseChatActivity;
import chat.ChatEntry;
import chat.ChatMessageData;
import chat.DataItem;
import chat.HotelChatRoomUser;
import chat.IdentifiedItem;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Assert;

/**
 * Every member is static, so the state below is shared by all fetch and send tasks in the process.
 */
public class ChatSync {
    /**
     * Serialises SendMessagesTask.call runs: because the lock is static, only one send with its
     * media uploads proceeds at a time across all task instances.
     */
    public static final Object syncLock = new Object();
    /**
     * True only while a SendMessagesTask.call holds syncLock; its finally block clears it on every
     * exit. Volatile so other threads see the current value without taking the lock.
     */
    public static volatile boolean sendingInProgress;

    // Recently processed message ids, used to skip duplicates
    private static final int DEDUP_SET_SIZE = 200;
    /**
     * Bounded, insertion-ordered id set: each add goes through the backing LinkedHashMap, whose
     * removeEldestEntry drops the oldest id once the size passes DEDUP_SET_SIZE. For example,
     * adding the 201st distinct id evicts the first, so a message older than the last 200
     * processed ids is no longer recognised as a duplicate. The set itself is not synchronized;
     * within this class it is used only inside parseSyncResponse under ChatDB.MONITOR.
     */
    public static final Set<String> sRecentMessageIds = Collections.newSetFromMap(
            new LinkedHashMap<String, Boolean>() {
                @Override
                public boolean removeEldestEntry(Map.Entry<String, Boolean> eldest) {
                    // Checked after each insertion; returning true removes one eldest entry, so
                    // after any add the size is back to at most 200.
                    return size() > DEDUP_SET_SIZE;
                }
            });

    // Retry counter for room key delivery: roomId + userId -> attempt count
    public static final Map<String, AtomicInteger> sKeyRetryCount = new HashMap<>();

    /**
     * Returns the live map itself. Keys are the room id and user id concatenated with no
     * separator, so callers must build keys the same way.
     */
    public static Map<String, AtomicInteger> getKeyRetryCounts() {
        return sKeyRetryCount;
    }

    /**
     * Returns the live set; anything added through it is subject to the same 200-entry eviction.
     */
    public static Set<String> getRecentMessageIds() {
        return sRecentMessageIds;
    }

    /**
     * Pull half of the sync. Construction reads the sync start and builds request parameters; call
     * performs the request and hands the body to parseSyncResponse. The static helpers can also be
     * called on their own and share the cipherKeys preference map, which holds unsealed room
     * private keys keyed by room id.
     */
    public static class FetchMessagesTask implements Callable<String> {
        /**
         * Static, so each new instance overwrites it, and parseSyncResponse reads whichever value
         * the most recently constructed task loaded. Zero marks a first sync, in which
         * parseSyncResponse keeps messages sent by the current user. parseSyncResponse writes the
         * new server value only to preferences, never here.
         */
        public static long fromDate;
        /**
         * Holds language, from and me; fixed at construction, so preference changes made after
         * that are not seen by call.
         */
        public final Object params;

        public FetchMessagesTask() {
            try {
                // Creates the shared libsodium binding on first use; if construction throws, the
                // failure is only logged and the field stays null.
                if (AGApplication.lazySodium == null) {
                    AGApplication.lazySodium = new LazySodiumAndroid(new SodiumAndroid());
                }
            } catch (Exception e) {
                Logger2.logException("HttpUtility", "Exception!!!", e);
            }
            // This is the from value the previous parseSyncResponse stored, or 0 after a response
            // that carried no from.
            fromDate = AppPreferences.instance.getChatLastDate();
            java.util.HashMap<String, Object> jsonParams = new java.util.HashMap<>();
            jsonParams.put("language", AppPreferences.instance.getCurrentLanguage());
            jsonParams.put("from", fromDate);
            jsonParams.put("me", AppPreferences.instance.getChatProfileId());
            params = jsonParams;
        }

        /**
         * Returns a status string: 1 when there is no response or no body, 2 when anything throws,
         * including exceptions that escape parseSyncResponse, 3 when at least one hotel in the
         * response allows chat, and 4 otherwise.
         */
        @Override
        public String call() {
            try {
                HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                ResponseData responseData = HttpRequestHelper.sendPostRequest("https://chat.example/rest/chat/getMessages", params);
                if (responseData == null) {
                    return "1";
                }
                Map<String,Object> body = responseData.getBody();
                if (body == null) {
                    return "1";
                }
                // Passing null for hasNewMessages means stored messages only trigger the UI
                // notification, with nothing reported back to this caller.
                boolean allowed = parseSyncResponse(body, null);
                return allowed ? "3" : "4";
            } catch (Exception e) {
                Logger2.logException("HttpUtility", "Exception!!!", e);
                return "2";
            }
        }

        /**
         * Generate a new keypair for a private room and encrypt its key for a specific user.
         */
        public static void encryptRoomKeyForUser(DataItem room, ChatEntry user, long dateAdded) {
            Map<String, String> cipherKeysMap = AppPreferences.instance.getJsonMap("cipherKeys");
            ChatDB chatDB = ChatDB.getInstance();
            // The result is used as a two-element array, public key at index 0 and private key at
            // index 1; null or any other length skips straight to storing a keyless room user row.
            String[] keys = BaseChatActivity.generateKeyPair();
            if (keys != null && keys.length == 2) {
                Box.Native crypto = AGApplication.lazySodium;
                // The room's public key is replaced only after the private key is sealed. If
                // sealing fails, the room keeps its old public key, and the room user row falls
                // through to the keyless insert below.
                boolean keySetOk = true;
                try {
                    byte[] rprivate = Base64.decode(keys[1], Base64.NO_WRAP);
                    byte[] rpublicB = Base64.decode(user.description, Base64.NO_WRAP);
                    // Sealed boxes add 48 bytes, a 32-byte ephemeral public key plus a 16-byte
                    // authentication tag, so a 32-byte private key seals into an 80-byte buffer.
                    byte[] encrPriv = new byte[rprivate.length + 48];
                    // The recipient key is the Base64 text in user.description. assertTrue turns a
                    // false return into an AssertionError, which the catch below handles along
                    // with exceptions.
                    Assert.assertTrue(crypto.cryptoBoxSeal(encrPriv, rprivate, rprivate.length, rpublicB));
                    chatDB.changeChatRoomPublicKey(room.id, keys[0], "false");
                    String encrPrivEnc = Base64.encodeToString(encrPriv, Base64.NO_WRAP);
                    // The member's old row is deleted before the insert so the new row carries the
                    // freshly sealed key.
                    chatDB.deleteRoomUserEntry(room.id, user.id);
                    chatDB.insertChatRoomUserIfNotExist(room.id, user.id, room.address2, dateAdded, "false", encrPrivEnc);
                    // The plain room private key is saved under the room id only after the
                    // database rows are written; decryptPendingMessages and parseSyncResponse read
                    // it from cipherKeys to open messages.
                    cipherKeysMap.put(room.id, keys[1]);
                    AppPreferences.instance.putJsonMap(cipherKeysMap, "cipherKeys");
                } catch (Exception | Error ex) {
                    Logger2.logException("HttpUtility", "Exception!!!", ex);
                    keySetOk = false;
                }
                if (keySetOk) {
                    return;
                }
                cipherKeysMap.remove(room.id);
            }
            // no usable key: store the room user without a room key
            chatDB.deleteRoomUserEntry(room.id, user.id);
            // Reached when no key pair was produced or a step above threw. The row gets a null
            // key, which is the condition shareRoomKeys looks for when resealing for users other
            // than the current one.
            chatDB.insertChatRoomUserIfNotExist(room.id, user.id, room.address2, dateAdded, "false", null);
        }

        /**
         * Decrypt any messages that were stored undeciphered and whose room key
         * is now stored in cipherKeys prefs.
         */
        public static void decryptPendingMessages() {
            ChatDB chatDB = ChatDB.getInstance();
            ArrayList<DataItem> allRooms = chatDB.getAllRooms();
            Map<String, String> cipherKeysMap = AppPreferences.instance.getJsonMap("cipherKeys");
            // Only rooms with both a public key in extra and a private key in cipherKeys are
            // processed; messages of other rooms remain undeciphered for a later run.
            for (DataItem r : allRooms) {
                String key = r.extra;
                if (key == null) continue;
                String rkey = cipherKeysMap.get(r.id);
                if (rkey == null) continue;
                String extra = r.id;
                Box.Native crypto = AGApplication.lazySodium;
                // For each undeciphered message, fileName holds the Base64 ciphertext and text
                // holds the message id used to update the row.
                for (ChatMessageData c : chatDB.getChatEntriesNotDeciphered(extra)) {
                    try {
                        byte[] rpublicA = Base64.decode(key, Base64.NO_WRAP);
                        byte[] rprivateB = Base64.decode(rkey, Base64.NO_WRAP);
                        byte[] encrB = Base64.decode(c.fileName, Base64.NO_WRAP);
                        // An empty ciphertext is marked failed at once, since the size arithmetic
                        // below relies on at least the 48 bytes of sealed-box overhead.
                        if (encrB.length == 0) {
                            // empty cipher text cannot be decrypted
                            chatDB.setMessageDecrypted(c.text, "failed");
                            continue;
                        }
                        // Plaintext length is ciphertext length minus 48, for example 60 bytes of
                        // ciphertext give 12 bytes of text.
                        byte[] encrOut = new byte[encrB.length - 48];
                        // Opening needs the room public key and the stored room private key. A
                        // false result becomes an AssertionError, and the Error branch marks the
                        // message failed instead of leaving it for another attempt.
                        Assert.assertTrue(crypto.cryptoBoxSealOpen(encrOut, encrB, encrB.length, rpublicA, rprivateB));
                        String text = new String(encrOut, StandardCharsets.UTF_8);
                        chatDB.setDecipheredStuff(c.text, text);
                    } catch (Exception ex) {
                        // Exceptions such as invalid Base64 or a database error are only logged,
                        // so the message stays undeciphered and is tried again on the next call.
                        Logger2.logException("HttpUtility", "Exception!!!", ex);
                    } catch (Error er) {
                        // decryption failed
                        chatDB.setMessageDecrypted(c.text, "failed");
                    }
                }
            }
        }

        /**
         * Encrypt the stored room private key with the user's public key and
         * store it in the room user entry.
         */
        public static void reencryptRoomKeyForUser(HotelChatRoomUser d) {
            Box.Native crypto = AGApplication.lazySodium;
            ChatDB chatDB = ChatDB.getInstance();
            Map<String, String> cipherKeysMap = AppPreferences.instance.getJsonMap("cipherKeys");
            String finalExtra = d.getRoomId();
            // Does nothing when cipherKeys has no private key for the room, so only keys this
            // device already unsealed or generated can be resealed.
            String rkey = cipherKeysMap.get(finalExtra);
            if (rkey != null) {
                try {
                    // The member's public key is the Base64 text in that user's description; if
                    // the user is not found the resulting exception is only logged and the row is
                    // left unchanged.
                    ChatEntry chatEntry = chatDB.getChatUserById(d.getUserId());
                    byte[] rpublicB = Base64.decode(chatEntry.description, Base64.NO_WRAP);
                    byte[] rprivateB = Base64.decode(rkey, Base64.NO_WRAP);
                    // The buffer is the key length plus the 48-byte overhead, so a 32-byte room
                    // key seals to 80 bytes and encodes to 108 Base64 characters.
                    byte[] encrPriv = new byte[rprivateB.length + 48];
                    Assert.assertTrue(crypto.cryptoBoxSeal(encrPriv, rprivateB, rprivateB.length, rpublicB));
                    String encrPrivEnc = Base64.encodeToString(encrPriv, Base64.NO_WRAP);
                    // Replaces the member's row with one carrying the sealed key, the row's hotel
                    // id and the current time as the date added.
                    chatDB.deleteRoomUserEntry(d.getRoomId(), d.getUserId());
                    chatDB.insertChatRoomUserIfNotExist(d.getRoomId(), d.getUserId(), d.hotelId, System.currentTimeMillis(), "false", encrPrivEnc);
                } catch (Exception | Error ex) {
                    Logger2.logException("HttpUtility", "Exception!!!", ex);
                }
            }
        }

        /**
         * Reseals stored room keys for membership rows from getRoomUsersNotSent that belong to
         * another user and have no key yet. Returns at once when there is no private room. A
         * failure outside reencryptRoomKeyForUser, such as a missing current user entry, is only
         * logged and ends the loop for the remaining rows.
         */
        public static void shareRoomKeys() {
            try {
                ChatDB chatDB = ChatDB.getInstance();
                if (!chatDB.isAtLeastOnePrivateRoom()) return;
                ChatEntry chatEntry = chatDB.getChatUserById(null);
                ArrayList<HotelChatRoomUser> allRoomUsersNotSent = chatDB.getRoomUsersNotSent();
                for (HotelChatRoomUser b : allRoomUsersNotSent) {
                    // The current user's own rows are skipped, as are rows that already carry a
                    // key.
                    if (!chatEntry.id.equals(b.getUserId()) && b.getRoomPrivateKey() == null) {
                        reencryptRoomKeyForUser(b);
                    }
                }
            } catch (Exception | Error ex) {
                Logger2.logException("HttpUtility", "Exception!!!", ex);
            }
        }

        /**
         * Ensure the current user's keypair exists.
         * If the stored keys are missing or unusable, generate a new pair, store the
         * public key in the DB and the private key in preferences.
         */
        public static void ensureKeyPair() {
            // Holds ChatDB.MONITOR; Java monitors are reentrant, so parseSyncResponse can call
            // this while already holding the same lock.
            synchronized (ChatDB.MONITOR) {
                Box.Native crypto = AGApplication.lazySodium;
                try {
                    ChatDB chatDB = ChatDB.getInstance();
                    ChatEntry chatEntry = chatDB.getChatUserById(null);
                    // Without a current user entry there is no row to store a public key on, so
                    // nothing is done.
                    if (chatEntry == null) return;
                    String spublicA = chatEntry.description;
                    String sprivateA = AppPreferences.instance.getChatMyPrivateKey();
                    // Regeneration is needed when either half is missing; otherwise both stored
                    // strings are decoded and passed to cryptoBoxKeypair, and any exception or
                    // false result also triggers regeneration.
                    boolean regenerate = spublicA == null || sprivateA == null;
                    if (!regenerate) {
                        try {
                            byte[] ppublicA = Base64.decode(spublicA, Base64.NO_WRAP);
                            byte[] pprivateA = Base64.decode(sprivateA, Base64.NO_WRAP);
                            Assert.assertTrue(crypto.cryptoBoxKeypair(ppublicA, pprivateA));
                        } catch (Exception | Error ex) {
                            Logger2.logException("HttpUtility", "Exception!!!", ex);
                            regenerate = true;
                        }
                    }
                    if (regenerate) {
                        // crypto_box keys are 32 bytes each. The public key goes onto the user row
                        // and the private key only into preferences, so room keys sealed earlier
                        // for the previous public key can no longer be opened with the new private
                        // key.
                        byte[] publicKey = new byte[32];
                        byte[] privateKey = new byte[32];
                        Assert.assertTrue(crypto.cryptoBoxKeypair(publicKey, privateKey));
                        spublicA = Base64.encodeToString(publicKey, Base64.NO_WRAP);
                        sprivateA = Base64.encodeToString(privateKey, Base64.NO_WRAP);
                        chatDB.setUserPublicKey(chatEntry.id, spublicA);
                        AppPreferences.instance.setChatMyPrivateKey(sprivateA);
                    }
                } catch (Exception | Error ex) {
                    Logger2.logException("HttpUtility", "Exception!!!", ex);
                }
            }
        }

        /**
         * Parse a map containing synced chat data and insert it into the local DB.
         * Returns true if at least one hotel is allowed for chat.
         */
        public static boolean parseSyncResponse(Map<String, Object> jsonMap, java.util.concurrent.atomic.AtomicBoolean hasNewMessages) {
            // Creates the libsodium binding here too, because this public method can run without
            // any FetchMessagesTask having been constructed.
            try {
                if (AGApplication.lazySodium == null) {
                    AGApplication.lazySodium = new LazySodiumAndroid(new SodiumAndroid());
                }
            } catch (Exception e) {
                Logger2.logException("HttpUtility", "Exception!!!", e);
            }
            // Everything below runs under ChatDB.MONITOR, so one response's updates do not
            // interleave with buildRequestJson or ensureKeyPair, which take the same lock.
            synchronized (ChatDB.MONITOR) {
                LazySodiumAndroid crypto = AGApplication.lazySodium;
                String myProfileId = null;
                // The lists are cast without checks: a value of another type throws
                // ClassCastException outside any per-item try, leaving the method and releasing
                // the lock, which call reports as 2.
                ArrayList<LinkedHashMap<String, Object>> usersListA = (ArrayList<LinkedHashMap<String, Object>>) jsonMap.get("users");
                if (usersListA != null && !usersListA.isEmpty()) {
                    ChatDB chatDB = ChatDB.getInstance();
                    for (LinkedHashMap<String, Object> f : usersListA) {
                        try {
                            // Each field is cast inside the per-user try, so a value of the wrong
                            // type, such as dateCreated arriving as an Integer, skips only that
                            // user.
                            String id = (String) f.get("id");
                            String nickName = (String) f.get("nickName");
                            Long dateCreated = (Long) f.get("dateCreated");
                            Boolean me = (Boolean) f.get("me");
                            String publicKey = (String) f.get("publicKey");
                            String firstName = (String) f.get("firstName");
                            String lastName = (String) f.get("lastName");
                            String companyName = (String) f.get("companyName");

                            ChatEntry chatEntry = new ChatEntry();
                            chatEntry.setId(id);
                            // The literal text null is treated like a missing name field, matching
                            // how jsonString in SendMessagesTask turns a null field into the
                            // quoted string null.
                            if (nickName != null && !nickName.equals("null")) {
                                chatEntry.setName(nickName);
                            }
                            if (firstName != null && !firstName.equals("null")) {
                                chatEntry.setSlug(firstName);
                            }
                            if (lastName != null && !lastName.equals("null")) {
                                chatEntry.setTag(lastName);
                            }
                            if (companyName != null && !companyName.equals("null")) {
                                chatEntry.setTitle(companyName);
                            }
                            chatEntry.setCreatedAt(dateCreated);
                            boolean putThis = true;
                            // For the entry flagged me, a local entry is created only when no
                            // current user exists yet, marked with description and icon set to
                            // true, and its id saved as the chat profile id. Later syncs never
                            // rewrite the stored current user entry, but still copy changed name
                            // fields into HotelInfoPreferences.
                            if (me != null && me) {
                                if (chatDB.getChatUserById(null) == null) {
                                    chatEntry.setDescription("true");
                                    chatEntry.setIcon("true");
                                    myProfileId = chatEntry.getId();
                                    AppPreferences.getInstance().setChatProfileId(myProfileId);
                                } else {
                                    putThis = false;
                                }
                                if (nickName != null && !nickName.equals("null") && !HotelInfoPreferences.getProfileName().equals(nickName)) {
                                    HotelInfoPreferences.storeProfileName(nickName);
                                }
                                if (firstName != null && !firstName.equals("null") && !HotelInfoPreferences.getFirstName().equals(firstName)) {
                                    HotelInfoPreferences.storeFirstName(firstName);
                                }
                                if (lastName != null && !lastName.equals("null") && !HotelInfoPreferences.getLastName().equals(lastName)) {
                                    HotelInfoPreferences.storeLastName(lastName);
                                }
                                if (companyName != null && !companyName.equals("null") && !HotelInfoPreferences.getCompanyName().equals(companyName)) {
                                    HotelInfoPreferences.storeCompanyName(companyName);
                                }
                            } else {
                                // Other users get description false and keep their server public
                                // key in url.
                                chatEntry.setDescription("false");
                                if (publicKey != null) {
                                    chatEntry.setUrl(publicKey);
                                }
                            }
                            if (putThis) {
                                chatDB.insertChatUserIfNotExistOrChangeName(chatEntry);
                            }
                        } catch (Exception e) {
                            Logger2.logException("HttpUtility", "Exception!!!", e);
                        }
                    }
                }
                // The users pass may just have created the current user entry, so a missing key
                // pair is generated here, before any room key has to be sealed or opened with it.
                if (AppPreferences.getInstance().getChatMyPrivateKey() == null) {
                    ensureKeyPair();
                }
                // Collects allowed hotel ids as a comma-led list, for example ,h1,h7, for the
                // membership test below.
                StringBuilder allowedHotelsB = new StringBuilder();
                boolean hotelsUpdated = false;
                boolean hotelWithAllowedChat = false;

                ArrayList<LinkedHashMap<String, Object>> hotelsListA = (ArrayList<LinkedHashMap<String, Object>>) jsonMap.get("hotels");
                if (hotelsListA != null && !hotelsListA.isEmpty()) {
                    ChatDB chatDB = ChatDB.getInstance();
                    for (LinkedHashMap<String, Object> e : hotelsListA) {
                        try {
                            String id = (String) e.get("id");
                            String name = (String) e.get("name");
                            Boolean allowed = (Boolean) e.get("allowed");
                            Long lastDate = (Long) e.get("lastDate");
                            IdentifiedItem identifiedItem = new IdentifiedItem();
                            identifiedItem.setId(id);
                            identifiedItem.setName(name);
                            // A hotel's title records permission as the text true or false; its
                            // timestamp takes the server lastDate.
                            if (allowed != null && allowed) {
                                hotelWithAllowedChat = true;
                                identifiedItem.setTitle("true");
                                allowedHotelsB.append(",").append(id);
                            } else {
                                identifiedItem.setTitle("false");
                            }
                            identifiedItem.setTimestamp(lastDate);
                            chatDB.insertOrUpdateChatHotel(identifiedItem);
                            // Set only after a successful insert, so a response whose hotel
                            // entries all fail counts as having no hotels.
                            hotelsUpdated = true;
                        } catch (Exception ex) {
                            Logger2.logException("HttpUtility", "Exception!!!", ex);
                        }
                    }
                }
                // This still reads the previous sync time, because the new from is stored further
                // down, so a first sync demotes nothing. Otherwise every locally allowed hotel
                // absent from this response's allowed list is set to false, which means all of
                // them when the response lists no allowed hotel.
                if (AppPreferences.getInstance().getChatLastDate() > 0) {
                    ChatDB chatDB = ChatDB.getInstance();
                    for (IdentifiedItem gr : chatDB.getAllAllowedHotels()) {
                        // Commas on both sides prevent prefix matches: the list ,12 becomes ,12,
                        // and hotel 1 looks for ,1, which is not contained, so hotel 1 is demoted
                        // while hotel 12 stays allowed.
                        if (!(allowedHotelsB.toString() + ",").contains("," + gr.getId() + ",")) {
                            gr.setTitle("false");
                            chatDB.insertOrUpdateChatHotel(gr);
                        }
                    }
                }

                // The stored code becomes 1 when this response stored no hotel, in which case chat
                // data updates are also stopped, 2 when at least one stored hotel allows chat, and
                // 3 when hotels were stored but none allows it.
                int oldHotelsWithActiveChat = AppPreferences.getInstance().getHotelsWithActiveChat();
                if (hotelsUpdated) {
                    GeneralUtils.ensureDirectory(BaseChatActivity.CHAT_DIR);
                    if (hotelWithAllowedChat) {
                        AppPreferences.getInstance().setHotelsWithActiveChat(2);
                    } else {
                        AppPreferences.getInstance().setHotelsWithActiveChat(3);
                    }
                } else {
                    AppData.getInstance().stopChatDataUpdate();
                    AppPreferences.getInstance().setHotelsWithActiveChat(1);
                }
                boolean roomPrivateKeyOrHotelsChanged = false;
                int newHotelsWithActiveChat = AppPreferences.getInstance().getHotelsWithActiveChat();
                // A change of the code raises the UI flag, except when the previous value was 0 or
                // less.
                if (oldHotelsWithActiveChat > 0 && oldHotelsWithActiveChat != newHotelsWithActiveChat) {
                    roomPrivateKeyOrHotelsChanged = true;
                }
                // getting "from" value
                Long newFrom;
                // from normally arrives as a Long; an Integer makes the cast throw and is
                // multiplied by 1000, so 5 becomes 5000. A missing from casts to null and resets
                // the stored sync time to 0. Any other type makes the second cast throw too, and
                // that exception leaves the method.
                try {
                    newFrom = (Long) jsonMap.get("from");
                } catch (java.lang.ClassCastException e) {
                    newFrom = ((Integer) jsonMap.get("from")) * 1000L;
                }
                if (newFrom != null) {
                    AppPreferences.getInstance().setChatLastDate(newFrom);
                } else {
                    AppPreferences.getInstance().setChatLastDate(0L);
                }

                // Rooms are read after users so the owner check below finds owners added by this
                // same response.
                ArrayList<LinkedHashMap<String, Object>> roomsListA = (ArrayList<LinkedHashMap<String, Object>>) jsonMap.get("rooms");
                if (roomsListA != null && !roomsListA.isEmpty()) {
                    ChatDB chatDB = ChatDB.getInstance();
                    for (LinkedHashMap<String, Object> r : roomsListA) {
                        try {
                            String id = (String) r.get("id");
                            String name = (String) r.get("name"); // room name, to display
                            Boolean general = (Boolean) r.get("general");
                            Long dateCreated = (Long) r.get("dateCreated");
                            String ownerId = (String) r.get("ownerId");
                            String hotelId = (String) r.get("hotelId");
                            String publicKey = (String) r.get("publicKey");

                            DataItem messagingEntry = new DataItem();
                            messagingEntry.setId(id);
                            if (name != null && !name.equals("null")) {
                                messagingEntry.setSubtitle(name);
                            }
                            // The room's name holds the general flag as text; subtitle holds the
                            // display name, imageUrl the owner id, address the hotel id and extra
                            // the room public key.
                            messagingEntry.setName((general != null && general) ? "true" : "false");
                            messagingEntry.setTimestamp(dateCreated);
                            messagingEntry.setImageUrl(ownerId);
                            messagingEntry.setAddress(hotelId);
                            if (publicKey != null) {
                                messagingEntry.setExtra(publicKey);
                            }
                            // A non-general room whose owner is not a known local user is not
                            // stored.
                            if (!messagingEntry.getName().equals("true")) {
                                if (chatDB.getChatUserById(ownerId) == null) {
                                    continue;
                                }
                            }
                            chatDB.insertChatRoomIfNotExistOrChangeNameAndPublicKey(messagingEntry);
                        } catch (Exception e) {
                            Logger2.logException("HttpUtility", "Exception!!!", e);
                        }
                    }
                }
                ArrayList<LinkedHashMap<String, Object>> roomUsersListA = (ArrayList<LinkedHashMap<String, Object>>) jsonMap.get("roomUsers");
                if (roomUsersListA != null && !roomUsersListA.isEmpty()) {
                    ChatDB chatDB = ChatDB.getInstance();
                    // The current user's entry is fetched once for all rows; if it is missing, the
                    // rows that reach a getId call throw and are only logged.
                    ChatEntry chatEntry = chatDB.getChatUserById(null);
                    for (LinkedHashMap<String, Object> i : roomUsersListA) {
                        String roomId = null;
                        String ruserId = null;
                        String hotelId = null;
                        try {
                            roomId = (String) i.get("roomId");
                            ruserId = (String) i.get("userId");
                            hotelId = (String) i.get("hotelId");
                            String roomPrivateKey = (String) i.get("roomPrivateKey");
                            DataItem roomEntry = chatDB.getChatRoomById(roomId);
                            // Rows for rooms not stored locally are ignored.
                            if (roomEntry != null) {
                                // For general rooms only the current user's membership is
                                // processed; other members' rows are dropped without touching the
                                // database.
                                if (roomEntry.getName().equals("true")) { // general room
                                    if (!chatEntry.getId().equals(ruserId)) {
                                        continue;
                                    }
                                }
                                // Three cases follow: the current user's row with a sealed room
                                // key, the current user's row without one, and another member's
                                // row.
                                if (chatEntry.getId().equals(ruserId)) {
                                    // A key counts as present only when it is non-null, non-empty
                                    // and not the text null.
                                    if (roomPrivateKey != null && !roomPrivateKey.isEmpty() && !roomPrivateKey.equals("null")) {
                                        // received private key
                                        // resetting the retryCount
                                        sKeyRetryCount.remove(roomId + ruserId);
                                        // its public key in chatEntry
                                        String ppublicA = chatEntry.getUrl();
                                        // The sealed room key is opened with the current user's
                                        // public key from url and the private key from
                                        // preferences; the resulting room key is binary, so it is
                                        // stored in cipherKeys as Base64.
                                        String pprivateB = AppPreferences.getInstance().getChatMyPrivateKey();
                                        byte[] rpublicA = Base64.decode(ppublicA, Base64.NO_WRAP);
                                        byte[] rprivateB = Base64.decode(pprivateB, Base64.NO_WRAP);
                                        byte[] encrB = Base64.decode(roomPrivateKey, Base64.NO_WRAP);
                                        // Output size is the sealed length minus 48, so an 80-byte
                                        // sealed key yields 32 bytes. A false open result throws
                                        // AssertionError, and the Error catch at the end of the
                                        // row stores it without a key.
                                        byte[] encrOut = new byte[encrB.length - 48];
                                        Assert.assertTrue(crypto.cryptoBoxSealOpen(encrOut, encrB, encrB.length, rpublicA, rprivateB));
                                        String text = Base64.encodeToString(encrOut, Base64.NO_WRAP);
                                        // store to shared preferences the roomId and private key
                                        Map<String,String> cipherKeysMap = AppPreferences.getInstance().getJsonMap("cipherKeys");
                                        String s = cipherKeysMap.get(roomId);
                                        // Preferences are written only when the stored key is
                                        // missing or different, and the UI flag is raised only
                                        // when that room is general.
                                        if (s != null && s.equals(text)) {
                                            // no need to do anything, the key is already stored
                                        } else {
                                            cipherKeysMap.put(roomId, text);
                                            AppPreferences.getInstance().putJsonMap(cipherKeysMap, "cipherKeys");
                                            // key of a general room changed: notify the UI
                                            if (roomEntry.getName().equals("true")) {
                                                roomPrivateKeyOrHotelsChanged = true;
                                            }
                                        }
                                        // General rooms drop the current user's row locally once
                                        // the key is saved; private rooms keep the row with the
                                        // server's sealed key and a null flag argument.
                                        if (!roomEntry.getName().equals("false")) {
                                            chatDB.deleteRoomUserEntry(roomId, ruserId);
                                        } else {
                                            chatDB.insertChatRoomUserIfNotExist(roomId, ruserId, hotelId, newFrom, null, roomPrivateKey);
                                        }
                                    } else {
                                        // Without a key from the server, the device acts only for
                                        // a private room with a public key that the current user
                                        // owns; for any other room the row is stored keyless.
                                        if (roomEntry.getName().equals("false")
                                                && roomEntry.getExtra() != null
                                                && roomEntry.getImageUrl() != null
                                                && roomEntry.getImageUrl().equals(chatEntry.getId())) {
                                            // private room owned by the current user
                                            Map<String,String> cipherKeysMap = AppPreferences.getInstance().getJsonMap("cipherKeys");
                                            String storedRoomPrivateKey = cipherKeysMap.get(roomId);
                                            // With no local room key, a per-room, per-user counter
                                            // tracks syncs: the first miss stores 1 and each later
                                            // one increments. When the value passes 10, on the
                                            // 11th miss without a received key, a fresh room key
                                            // pair is generated and sealed and the counter is
                                            // dropped. Counts live only in memory.
                                            if (storedRoomPrivateKey == null) {
                                                // no stored room private key: after more than 10 attempts
                                                // a new room key pair is generated
                                                if (sKeyRetryCount.get(roomId + ruserId) == null) {
                                                    sKeyRetryCount.put(roomId + ruserId, new AtomicInteger(1));
                                                } else if (sKeyRetryCount.get(roomId + ruserId).incrementAndGet() > 10) {
                                                    encryptRoomKeyForUser(roomEntry, chatEntry, newFrom);
                                                    sKeyRetryCount.remove(roomId + ruserId);
                                                }
                                            } else {
                                                // With a local room key, the key is resealed for the
                                                // current user's own public key from url, and the
                                                // row is rewritten carrying it.
                                                boolean needToReencrypt = false;
                                                try {
                                                    // get the room public key and verify the pair
                                                    String spublicA = roomEntry.getExtra();
                                                    byte[] rpublicA = Base64.decode(spublicA, Base64.NO_WRAP);
                                                    byte[] rprivateA = Base64.decode(storedRoomPrivateKey, Base64.NO_WRAP);
                                                    // encrypt room private key for current user
                                                    byte[] ppublicB = Base64.decode(chatEntry.getUrl(), Base64.NO_WRAP);
                                                    byte[] encrPriv = new byte[rprivateA.length + 48];
                                                    Assert.assertTrue(crypto.cryptoBoxSeal(encrPriv, rprivateA, rprivateA.length, ppublicB));
                                                    String encrPrivEnc = Base64.encodeToString(encrPriv, Base64.NO_WRAP);
                                                    // deleting old pair, inserting new one with private key
                                                    chatDB.deleteRoomUserEntry(roomId, ruserId);
                                                    chatDB.insertChatRoomUserIfNotExist(roomId, ruserId, roomEntry.getAddress(), newFrom, "false", encrPrivEnc);
                                                } catch (Exception | Error ex) {
                                                    Logger2.logException("HttpUtility", "Exception!!!", ex);
                                                    needToReencrypt = true;
                                                }
                                                // If resealing fails for any reason, such as invalid
                                                // Base64 or a false seal result,
                                                // encryptRoomKeyForUser replaces the room key pair
                                                // altogether.
                                                if (needToReencrypt) {
                                                    encryptRoomKeyForUser(roomEntry, chatEntry, newFrom);
                                                }
                                            }
                                        } else {
                                            // Keyless row for a room this user does not own as a
                                            // private room with a public key.
                                            chatDB.deleteRoomUserEntry(roomId, ruserId);
                                            chatDB.insertChatRoomUserIfNotExist(roomId, ruserId, hotelId, newFrom, "false", null);
                                        }
                                    }
                                } else {
                                    // Another member's row is replaced with the server's version,
                                    // keeping the sealed key when present; the flag argument is
                                    // null with a key and false without one.
                                    chatDB.deleteRoomUserEntry(roomId, ruserId);
                                    if (roomPrivateKey != null && !roomPrivateKey.isEmpty() && !roomPrivateKey.equals("null")) {
                                        chatDB.insertChatRoomUserIfNotExist(roomId, ruserId, hotelId, newFrom, null, roomPrivateKey);
                                    } else {
                                        chatDB.insertChatRoomUserIfNotExist(roomId, ruserId, hotelId, newFrom, "false", null);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Logger2.logException("HttpUtility", "Exception!!!", e);
                        } catch (Error er) {
                            // key handling failed: store the room user without a room key
                            chatDB.deleteRoomUserEntry(roomId, ruserId);
                            // An Error here, mainly a failed assertion while opening or sealing,
                            // leaves the row stored with no key; an Exception is only logged.
                            chatDB.insertChatRoomUserIfNotExist(roomId, ruserId, hotelId, newFrom, "false", null);
                        }
                    }
                }
                // One command covers both a changed hotels code and a changed general-room key; it
                // is sent only when an engine is registered.
                if (roomPrivateKeyOrHotelsChanged) {
                    EngineHolder eh = EngineHolder.getInstance();
                    if (eh != null && eh.getEngine() != null) {
                        ((ServiceCommandListener) eh.getEngine()).onCommand("roomPrivateKeyOrHotelsChanged");
                    }
                }
                // Runs after memberships and before messages, so room keys unsealed from this
                // response are resealed for members still waiting for one.
                shareRoomKeys();
                ArrayList<LinkedHashMap<String, Object>> messagesListA = (ArrayList<LinkedHashMap<String, Object>>) jsonMap.get("messages");
                if (messagesListA != null && !messagesListA.isEmpty()) {
                    ChatDB chatDB = ChatDB.getInstance();
                    // The id comes from this response when it created the current user, otherwise
                    // from the stored entry; it stays null if neither exists.
                    if (myProfileId == null) {
                        ChatEntry chatEntry = chatDB.getChatUserById(null);
                        if (chatEntry != null) {
                            myProfileId = chatEntry.getId();
                        }
                    }
                    boolean needsToNotifyHistoryFragment = false;
                    for (LinkedHashMap<String, Object> e : messagesListA) {
                        try {
                            String remoteId = (String) e.get("roomId");
                            // getting room public key, needed for decryption
                            DataItem roomEntry = chatDB.getChatRoomById(remoteId);
                            // A message for a room not stored locally makes getExtra throw, and
                            // the message is skipped.
                            String publicKey = roomEntry.getExtra();
                            // getting room private key, needed for decryption
                            Map<String, String> cipherKeysMap = AppPreferences.getInstance().getJsonMap("cipherKeys");
                            String s = cipherKeysMap.get(remoteId);
                            // Decryption needs both the room public key from the room row and the
                            // unsealed room private key from cipherKeys.
                            boolean hasRoomKey = s != null && publicKey != null;

                            // If this is not the first sync, skip messages from the current user,
                            // and all messages while the current user's id is unknown.
                            if (fromDate > 0
                                    && (myProfileId == null
                                    || myProfileId.equals((String) e.get("senderId")))) {
                                // The fromDate tested here is the static field loaded by the last
                                // FetchMessagesTask constructor, not the from stored above.
                                continue;
                            }

                            // Dedup: skip messages already processed
                            String messageId = (String) e.get("id");
                            // The id is recorded only after the message is stored, so a message
                            // that fails below is processed again if it arrives again.
                            if (sRecentMessageIds != null) {
                                if (sRecentMessageIds.contains(messageId)) {
                                    continue;
                                }
                            }

                            Long dateCreated = (Long) e.get("dateCreated");
                            Long dateReceived = (Long) e.get("dateReceived");
                            String content = (String) e.get("content");
                            String type = (String) e.get("type");
                            Integer duration = (Integer) e.get("duration");
                            String hotel = (String) e.get("hotelId");
                            ChatMessageData chatMessageData = new ChatMessageData();
                            chatMessageData.setText(messageId);
                            chatMessageData.setRemoteId(remoteId); // room id
                            chatMessageData.setUserId((String) e.get("senderId"));
                            if (duration != null) {
                                chatMessageData.setDurationSec(duration);
                            }
                            // Non-text content is kept as is, while text is decrypted when a key
                            // is available; a missing type throws and the message is skipped.
                            if (!type.equals("TEXT")) {
                                chatMessageData.setFileName(content); // generic URL
                            } else {
                                if (hasRoomKey) {
                                    byte[] rpublicA = Base64.decode(publicKey, Base64.NO_WRAP);
                                    byte[] rprivateB = Base64.decode(s, Base64.NO_WRAP);
                                    byte[] encrB = Base64.decode(content, Base64.NO_WRAP);
                                    // Plaintext length is the ciphertext length minus 48; a failed
                                    // open throws AssertionError and the message is not stored.
                                    byte[] encrOut = new byte[encrB.length - 48];
                                    Assert.assertTrue(crypto.cryptoBoxSealOpen(encrOut, encrB, encrB.length, rpublicA, rprivateB));
                                    String text = new String(encrOut, StandardCharsets.UTF_8);
                                    chatMessageData.setFileName(text); // message string
                                    // "yes" or "no" in chatRoomId (the decrypted column) records whether fileName holds
                                    // plaintext or still ciphertext.
                                    chatMessageData.chatRoomId = "yes";
                                } else {
                                    chatMessageData.setFileName(content); // cipher text
                                    chatMessageData.chatRoomId = "no";
                                }
                            }
                            chatMessageData.setMimeType(type);
                            // On the stored row, id holds the server dateCreated and createdAt the
                            // server dateReceived, while roomId holds the hotel id and remoteId
                            // the room id.
                            chatMessageData.id = dateCreated;
                            chatMessageData.createdAt = dateReceived;
                            // The local receive time is stored in updatedAt.
                            chatMessageData.updatedAt = System.currentTimeMillis();
                            chatMessageData.roomId = hotel;
                            // Own messages get senderName true, and own non-text ones avatarUrl
                            // true, so SendMessagesTask does not try to upload their media;
                            // messages from others get localPath false.
                            if (myProfileId != null && myProfileId.equals((String) e.get("senderId"))) {
                                chatMessageData.senderName = "true";
                                if (!type.equals("TEXT")) {
                                    chatMessageData.avatarUrl = "true";
                                }
                            } else {
                                chatMessageData.localPath = "false";
                            }
                            // save to database
                            chatDB.insertMessage(chatMessageData);
                            if (sRecentMessageIds != null) {
                                sRecentMessageIds.add(messageId);
                            }
                            // Both branches request the UI notification; a caller-supplied flag
                            // additionally learns that at least one message was stored.
                            if (hasNewMessages == null) {
                                needsToNotifyHistoryFragment = true;
                            } else {
                                hasNewMessages.set(true);
                                needsToNotifyHistoryFragment = true;
                            }
                        } catch (Exception | Error ex) {
                            Logger2.logException("HttpUtility", "Exception!!!", ex);
                        }
                    }
                    // One newMessage command is sent per response, not per message.
                    if (needsToNotifyHistoryFragment) {
                        EngineHolder eh = EngineHolder.getInstance();
                        if (eh != null && eh.getEngine() != null) {
                            ((ServiceCommandListener) eh.getEngine()).onCommand("newMessage");
                        }
                    }
                }
                // Room cleanup and the retry of pending decryption run only when this response
                // stored at least one hotel.
                if (hotelsUpdated) {
                    // execute also a clean up of wrong rooms
                    ChatDB.getInstance().cleanWrongRooms();
                    // Opens messages stored earlier as ciphertext, now that this response may have
                    // delivered their room keys.
                    decryptPendingMessages();
                }
                // Reflects only the hotels in this response, not rooms or messages.
                return hotelWithAllowedChat;
            }
        }
    }

    /**
     * Push half of the sync: the JSON body is built once in the constructor, so items that become
     * unsent later wait for the next task. shouldSendMessages ends up true only if the body holds
     * at least one element and the build did not fail outside the per-message block.
     */
    public static class SendMessagesTask implements Callable<Boolean> {
        /**
         * Kept so markSentFromResponse marks exactly what was posted.
         */
        public final String requestBody;
        public final java.util.concurrent.atomic.AtomicBoolean shouldSendMessages = new java.util.concurrent.atomic.AtomicBoolean(false);
        /**
         * Null selects database queries for both the message list and the media check; a given
         * list restricts both to those messages.
         */
        public final List<ChatMessageData> entries;

        public SendMessagesTask(List<ChatMessageData> entries) {
            this.requestBody = buildRequestJson(entries, shouldSendMessages);
            this.entries = entries;
        }

        /**
         * String.valueOf maps null to the text null, so a missing field goes out as the quoted
         * string null, never a JSON null; JSONObject.quote adds the quotes and escapes.
         */
        private static String jsonString(Object value) {
            return JSONObject.quote(String.valueOf(value));
        }

        /**
         * Builds the JSON by hand under ChatDB.MONITOR, with four arrays in fixed order: messages,
         * rooms, roomUsers and users. hasNewData is set whenever an element is written and cleared
         * if the build fails outside the per-message block, in which case the returned text may
         * stop mid-array.
         */
        public static String buildRequestJson(List<ChatMessageData> entries, java.util.concurrent.atomic.AtomicBoolean hasNewData) {
            StringBuilder jsonA = new StringBuilder();
            ChatDB chatDB = ChatDB.getInstance();
            Box.Native crypto = AGApplication.lazySodium;

            synchronized (ChatDB.MONITOR) {
                try {
                    jsonA.append("{");
                    int current = 0;
                    List<ChatMessageData> chatEntries;
                    // Without a list, getChatEntriesNotSent(false) supplies the messages; call
                    // uses the true variant for its media check.
                    if (entries == null) {
                        chatEntries = chatDB.getChatEntriesNotSent(false);
                    } else {
                        chatEntries = entries;
                    }
                    jsonA.append("\"messages\": [");
                    for (ChatMessageData c : chatEntries) {
                        // mark is the length before this message, including its separator comma.
                        // On failure the buffer is cut back to mark and current is not
                        // incremented, so a failed first message leaves the array right after the
                        // bracket and the next message writes no leading comma.
                        int mark = jsonA.length();
                        try {
                            if (current > 0) {
                                jsonA.append(",");
                            }
                            jsonA.append("{");
                            jsonA.append("\"id\":").append(jsonString(c.text)).append(",");
                            jsonA.append("\"roomId\":").append(jsonString(c.remoteId)).append(",");
                            jsonA.append("\"senderId\":").append(jsonString(c.getUserId())).append(",");
                            jsonA.append("\"type\":").append(jsonString(c.getMimeType())).append(",");
                            if (c.getDurationSec() != null) {
                                // duration is written as a quoted string even though it is
                                // numeric.
                                jsonA.append("\"duration\":\"").append(c.getDurationSec()).append("\",");
                            }
                            jsonA.append("\"dateCreated\":").append(c.getCreatedAt()).append(",");
                            jsonA.append("\"content\":");
                            // Text is sealed with the room public key, so only holders of the room
                            // private key can open it; for example, the two-byte text hi seals to
                            // 50 bytes and encodes to 68 Base64 characters. A missing room or key
                            // throws, the message is left out of this body and so stays unsent.
                            if (c.getMimeType().equals("TEXT")) {
                                String pkey = chatDB.getChatRoomById(c.getRemoteId()).getExtra();
                                byte[] rpublicB = Base64.decode(pkey, Base64.NO_WRAP);
                                String m = c.getFileName();
                                byte[] encrOut = m.getBytes(java.nio.charset.StandardCharsets.UTF_8);
                                byte[] encrB = new byte[encrOut.length + 48];
                                Assert.assertTrue(crypto.cryptoBoxSeal(encrB, encrOut, encrOut.length, rpublicB));
                                String text = Base64.encodeToString(encrB, Base64.NO_WRAP);
                                jsonA.append(jsonString(text));
                            } else {
                                jsonA.append(jsonString(c.getFileName()));
                            }
                            jsonA.append("}");
                            current++;
                            hasNewData.set(true);
                        } catch (Exception | Error ex) {
                            Logger2.logException("HttpUtility", "Exception!!!", ex);
                            jsonA.setLength(mark);
                        }
                    }
                    jsonA.append("],");

                    ArrayList<DataItem> chatRooms = new ArrayList<>();
                    // Rooms are listed only when a current user entry exists, through
                    // getChatRoomsNotSent for that user's id.
                    ChatEntry chatEntry = chatDB.getChatUserById(null);
                    if (chatEntry != null) {
                        chatRooms = chatDB.getChatRoomsNotSent(chatEntry.id);
                    }
                    jsonA.append("\"rooms\": [");
                    current = 0;
                    // Rooms and the later arrays have no per-element recovery: any exception
                    // reaches the outer catch, which clears hasNewData.
                    for (DataItem d : chatRooms) {
                        if (current > 0) {
                            jsonA.append(",");
                        }
                        jsonA.append("{");
                        jsonA.append("\"id\":").append(jsonString(d.id)).append(",");
                        jsonA.append("\"name\":").append(jsonString(d.getSubtitle())).append(",");
                        jsonA.append("\"dateCreated\":").append(d.getTimestamp()).append(",");
                        jsonA.append("\"ownerId\":").append(jsonString(d.getImageUrl())).append(",");
                        // publicKey is omitted rather than sent when the room has none.
                        if (d.getExtra() != null) {
                            jsonA.append("\"publicKey\":").append(jsonString(d.getExtra())).append(",");
                        }
                        jsonA.append("\"hotelId\":").append(jsonString(d.getAddress()));
                        jsonA.append("}");
                        current++;
                        hasNewData.set(true);
                    }
                    jsonA.append("],");

                    ArrayList<HotelChatRoomUser> roomsUsers = chatDB.getRoomUsersNotSent();
                    jsonA.append("\"roomUsers\": [");
                    current = 0;
                    for (HotelChatRoomUser r : roomsUsers) {
                        if (current > 0) {
                            jsonA.append(",");
                        }
                        jsonA.append("{");
                        jsonA.append("\"roomId\":").append(jsonString(r.getRoomId())).append(",");
                        jsonA.append("\"userId\":").append(jsonString(r.getUserId())).append(",");
                        jsonA.append("\"hotelId\":").append(jsonString(r.getHotelId())).append(",");
                        if (r.getRoomPrivateKey() != null) {
                            jsonA.append("\"roomPrivateKey\":").append(jsonString(r.getRoomPrivateKey())).append(",");
                        }
                        // dateAdded is sent as epoch milliseconds taken from the row's Date.
                        jsonA.append("\"dateAdded\":").append(r.getDateAdded().getTime());
                        jsonA.append("}");
                        current++;
                        hasNewData.set(true);
                    }
                    jsonA.append("],");

                    ArrayList<ChatEntry> chatUsers = new ArrayList<>();
                    if (chatEntry != null) {
                        // The current user's entry is included whenever anything else is in the
                        // body, or when its icon is false; parseSyncResponse creates that entry
                        // with icon true. At most one user is listed, so the loop needs no
                        // separators.
                        if (hasNewData.get() || chatEntry.getIcon().equals("false")) {
                            chatUsers.add(chatEntry);
                        }
                    }
                    jsonA.append("\"users\": [");
                    for (ChatEntry u : chatUsers) {
                        jsonA.append("{");
                        jsonA.append("\"id\":").append(jsonString(u.getId())).append(",");
                        jsonA.append("\"nickName\":").append(jsonString(u.getName())).append(",");
                        // The list holds only the current user's entry, so the profile fields are
                        // written for each listed user.
                        if (chatEntry != null && chatEntry.getId().equals(u.getId())) {
                            // profile contact fields, only sent for the current user
                            jsonA.append("\"firstName\":").append(jsonString(u.getSlug())).append(",");
                            jsonA.append("\"lastName\":").append(jsonString(u.getTag())).append(",");
                            jsonA.append("\"companyName\":").append(jsonString(u.getTitle())).append(",");
                        }
                        if (u.getUrl() != null) {
                            jsonA.append("\"publicKey\":").append(jsonString(u.getUrl())).append(",");
                        }
                        jsonA.append("\"dateCreated\":").append(u.getCreatedAt());
                        jsonA.append("}");
                        hasNewData.set(true);
                    }
                    jsonA.append("]");
                    jsonA.append("}");
                } catch (Exception e) {
                    Logger2.logException("HttpUtility", "Exception!!!", e);
                    // Clearing the flag stops call from posting the partial text.
                    hasNewData.set(false);
                }
            }
            return jsonA.toString();
        }

        /**
         * Runs under the static syncLock so sends never overlap. Returns false when the post fails
         * or anything throws, and true otherwise, including when nothing needed posting; media
         * checks run after a successful post, or alone when shouldSendMessages is false.
         */
        @Override
        public Boolean call() {
            synchronized (syncLock) {
                sendingInProgress = true;
                try {
                    ChatDB chatDB = ChatDB.getInstance();

                    if (shouldSendMessages.get()) {
                        HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                        ResponseHolder httpClient = HttpRequestHelper.sendHttpRequestForContact("https://chat.example/rest/chat/sendMessages", requestBody, ResponseData.class, false);
                        // Any non-null response code counts as failure: the body is logged and
                        // nothing is marked, so those items stay unsent for a later task. On
                        // success the items are marked sent by reparsing requestBody, not by
                        // rereading the database.
                        if (httpClient == null || httpClient.getResponseCode() != null) {
                            Logger2.logError("HttpUtility", "Exception!!! Failed to send chat data to server! \n" + requestBody + "\nResponse code = "
                                    + (httpClient != null ? httpClient.getResponseCode() : null));
                            return false;
                        }
                        // mark everything as sent
                        markSentFromResponse(requestBody);
                    }
                    // check if some non-text message should be sent
                    if (entries != null) {
                        for (ChatMessageData c : entries) {
                            // Each given message is reread by id so the media flags reflect the
                            // current row rather than the list passed in.
                            ChatMessageData entry = chatDB.getChatEntryById(c.text);
                            if (entry != null) {
                                if (!entry.mimeType.equals("TEXT")) {
                                    if (entry.senderName != null && entry.senderName.equals("true")) {
                                        // check in mediaIsSent if the media was sent to server
                                        // if not, send it
                                        if (entry.avatarUrl != null && entry.avatarUrl.equals("false")) {
                                            // Only the current user's non-text messages whose
                                            // avatarUrl is false get here; the server is asked
                                            // whether an upload is needed, with the profile id
                                            // appended to the path when known.
                                            try {
                                                HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                                                String httpUrl;
                                                if (AppPreferences.instance.getChatProfileId() != null) {
                                                    httpUrl = "https://chat.example/rest/chat/checkupload/" + entry.text + "/" + AppPreferences.instance.getChatProfileId();
                                                } else {
                                                    httpUrl = "https://chat.example/rest/chat/checkupload/" + entry.text;
                                                }
                                                String outA = HttpRequestHelper.checkEntryWasUploadedRequest(httpUrl);
                                                if (new JSONObject(outA).getBoolean("result")) {
                                                    // A null upload result leaves avatarUrl false, so
                                                    // the next run checks and uploads this media again.
                                                    if (HttpRequestHelper.sendPostRequestWithMultipart(entry) == null) {
                                                        continue;
                                                    }
                                                    // Set only after a successful multipart upload.
                                                    chatDB.setMessageMediaIsSent(entry.text, "true");
                                                } else {
                                                    // already sent
                                                    chatDB.setMessageMediaIsSent(entry.text, "true");
                                                }
                                            } catch (Exception e) {
                                                Logger2.logException("HttpUtility", "Exception!!!", e);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Without a list, getChatEntriesNotSent(true) supplies the messages to
                        // check; the checks match the branch above.
                        List<ChatMessageData> entries = chatDB.getChatEntriesNotSent(true);
                        // execute some check also for non-text messages that didn't arrive to their destination
                        for (ChatMessageData entry : entries) {
                            if (entry != null) {
                                if (!entry.mimeType.equals("TEXT")) {
                                    if (entry.senderName != null && entry.senderName.equals("true")) {
                                        // check in mediaIsSent if the media was sent to server
                                        // if not, send it
                                        if (entry.avatarUrl != null && entry.avatarUrl.equals("false")) {
                                            try {
                                                HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                                                String httpUrl;
                                                if (AppPreferences.instance.getChatProfileId() != null) {
                                                    httpUrl = "https://chat.example/rest/chat/checkupload/" + entry.text + "/" + AppPreferences.instance.getChatProfileId();
                                                } else {
                                                    httpUrl = "https://chat.example/rest/chat/checkupload/" + entry.text;
                                                }
                                                String outA = HttpRequestHelper.checkEntryWasUploadedRequest(httpUrl);
                                                if (new JSONObject(outA).getBoolean("result")) {
                                                    if (HttpRequestHelper.sendPostRequestWithMultipart(entry) == null) {
                                                        continue;
                                                    }
                                                    chatDB.setMessageMediaIsSent(entry.text, "true");
                                                } else {
                                                    // already sent
                                                    chatDB.setMessageMediaIsSent(entry.text, "true");
                                                }
                                            } catch (Exception e) {
                                                Logger2.logException("HttpUtility", "Exception!!!", e);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger2.logException("HttpUtility", "Exception!!!", e);
                    return false;
                } finally {
                    // Cleared on every exit, including the early false return after a failed post.
                    sendingInProgress = false;
                }
                return true;
            }
        }

        /**
         * Marks as sent exactly the ids in the posted body: message ids, room ids, room and user
         * id pairs, and user ids. All four arrays exist in any body built without failure; a
         * missing one throws JSONException, which call turns into false even though the post
         * itself succeeded.
         */
        public static void markSentFromResponse(String requestBodyA) throws Exception {
            ChatDB chatDB = ChatDB.getInstance();
            JSONObject json = new JSONObject(requestBodyA);
            JSONArray messagesArray = json.getJSONArray("messages");
            for (int i = 0; i < messagesArray.length(); i++) {
                String messageId = messagesArray.getJSONObject(i).getString("id");
                chatDB.setMessageIsSent(messageId, "true");
            }
            JSONArray roomArray = json.getJSONArray("rooms");
            for (int i = 0; i < roomArray.length(); i++) {
                String roomId = roomArray.getJSONObject(i).getString("id");
                chatDB.setRoomIsSent(roomId, "true");
            }
            JSONArray roomUserArray = json.getJSONArray("roomUsers");
            for (int i = 0; i < roomUserArray.length(); i++) {
                String roomId = roomUserArray.getJSONObject(i).getString("roomId");
                String userId = roomUserArray.getJSONObject(i).getString("userId");
                chatDB.setRoomUserIsSent(roomId, userId, "true");
            }
            JSONArray chatUserArray = json.getJSONArray("users");
            for (int i = 0; i < chatUserArray.length(); i++) {
                String userId = chatUserArray.getJSONObject(i).getString("id");
                chatDB.setUserIsSent(userId, "true");
            }
        }
    }
}
