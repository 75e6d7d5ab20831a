/*
 * Stores quiz answers, skips and prize receipts for guide nodes in one SQLite file and syncs them
 * with a REST service over HTTP. Each kind of record goes to a local table, which the app reads
 * back, and most also go to a matching server table that works as an upload queue. The send
 * methods post a queue's rows and clear or remove them only when the returned holder is non-null
 * with a null response code, each request running on a fresh HandlerThread that is quit in a
 * finally block. loadQuestionnaireFromServer goes the other way: it turns server answers into
 * local skip, prize and answer rows and grades restored answers with checkAnswerForCorrectness.
 * Answer and skip table names carry the hotel id that AppPreferences holds at call time, while
 * node and prize tables carry a node id.
 */
package com.cyrotia.audioguide.data.questions;

import com.cyrotia.mtg.model.mobile.ILabelledImage;
import android.os.Handler;
import android.os.HandlerThread;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.sqllite.GlobalSearchHelper;
import com.cyrotia.audioguide.data.sqllite.SQLiteHelper;
import com.cyrotia.audioguide.ui.activities.QuestionsActivity;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.hotel.Question;
import com.cyrotia.mtg.model.hotel.QuestionAnswer;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import logging.Logger2;
import app.prefs.AppPreferences;
import app.settings.AppState;

public class QuestionsHelper {

    /**
     * Table names in the shared questions database. The two names without a trailing underscore
     * are single tables; the others are prefixes completed with a hotel id (answered, skipped) or
     * a node id (per-node questions, prizes). Each local table has a server twin except the
     * answered one, and server tables are emptied or trimmed after a successful upload.
     */
    public static final String LOCAL_QUESTIONS_INFO_TABLE_NAME = "localQuestionsInfo";
    public static final String SERVER_QUESTIONS_INFO_TABLE_NAME = "serverQuestionsInfo";
    public static final String LOCAL_ANSWERED_INFO_TABLE_NAME = "localAnsweredInfo_";
    public static final String LOCAL_SKIPPED_INFO_TABLE_NAME = "localSkippedInfo_";
    public static final String SERVER_SKIPPED_INFO_TABLE_NAME = "serverSkippedInfo_";
    public static final String PREFIX_LOCAL_FOR_NODE = "localQuestionsInfoForNode_";
    public static final String PREFIX_SERVER_FOR_NODE = "serverQuestionsInfoForNode_";
    public static final String LOCAL_PRIZED_RECEIVED_INFO_TABLE_NAME = "localPrizeInfoForNode_";
    public static final String SERVER_PRIZED_RECEIVED_INFO_TABLE_NAME = "serverPrizeInfoForNode_";

    /**
     * Writes the question to the local table and also queues the same row, keyed by its id, in the
     * server table that sendQuestionsToServer uploads as a whole.
     */
    public static void addQuestion(Question question){
        SQLiteHelper.saveItemToTable(ResourceProvider.getLocalQuestionsInfoDBPath(), LOCAL_QUESTIONS_INFO_TABLE_NAME, question, question.getId());
        SQLiteHelper.saveItemToTable(ResourceProvider.getLocalQuestionsInfoDBPath(), SERVER_QUESTIONS_INFO_TABLE_NAME, question, question.getId());
    }

    /**
     * Local-only variant of addQuestion: nothing is queued for upload.
     */
    public static void addQuestionToLocalDb(Question question){
        SQLiteHelper.saveItemToTable(ResourceProvider.getLocalQuestionsInfoDBPath(), LOCAL_QUESTIONS_INFO_TABLE_NAME, question, question.getId());
    }

    /**
     * Per-node version of addQuestion: the node id completes both table names, e.g. node "abc"
     * gives localQuestionsInfoForNode_abc and serverQuestionsInfoForNode_abc, and
     * sendNodesQuestionsToServer later finds the server table by that name.
     */
    public static void addQuestionForNode(Question question, String nodeId){
        SQLiteHelper.saveItemToTable(ResourceProvider.getLocalQuestionsInfoDBPath(), PREFIX_LOCAL_FOR_NODE + nodeId, question, question.getId());
        SQLiteHelper.saveItemToTable(ResourceProvider.getLocalQuestionsInfoDBPath(), PREFIX_SERVER_FOR_NODE + nodeId, question, question.getId());
    }

    /**
     * Used when restoring answers that came from the server, so they are stored without being
     * queued to go back.
     */
    private static void addQuestionForNodeLocally(Question question, String nodeId){
        SQLiteHelper.saveItemToTable(ResourceProvider.getLocalQuestionsInfoDBPath(), PREFIX_LOCAL_FOR_NODE + nodeId, question, question.getId());
    }

    /**
     * Stores a result string under the node id in the current hotel's answered table; values
     * written in this class are "passed_with_ok:", "passed_with_fail:" or "not_passed:" followed
     * by epoch milliseconds. Nothing in this class uploads this table.
     */
    public static void addToAnsweredTable(String nodeId, String answeredInfo){
        SQLiteHelper.saveItemToAnswerTable(ResourceProvider.getLocalQuestionsInfoDBPath(), LOCAL_ANSWERED_INFO_TABLE_NAME + AppPreferences.instance.getHotelId(), answeredInfo, nodeId);
    }

    /**
     * Writes to the local skip table and to the server skip queue of the current hotel.
     * checkAnswerForCorrectness also calls this with a "canceled:" value, which the skip senders
     * step over.
     */
    public static void addToSkippedTable(String nodeId, String skippedInfo){
        SQLiteHelper.saveItemToSkipTable(ResourceProvider.getLocalQuestionsInfoDBPath(), LOCAL_SKIPPED_INFO_TABLE_NAME + AppPreferences.instance.getHotelId(), skippedInfo, nodeId);
        SQLiteHelper.saveItemToSkipTable(ResourceProvider.getLocalQuestionsInfoDBPath(), SERVER_SKIPPED_INFO_TABLE_NAME + AppPreferences.instance.getHotelId(), skippedInfo, nodeId);
    }

    /**
     * Used for skips reported by the server, so they are not queued for upload again.
     */
    private static void addToSkippedTableLocally(String nodeId, String skippedInfo){
        SQLiteHelper.saveItemToSkipTable(ResourceProvider.getLocalQuestionsInfoDBPath(), LOCAL_SKIPPED_INFO_TABLE_NAME + AppPreferences.instance.getHotelId(), skippedInfo, nodeId);
    }

    /**
     * The node id is used as given in both table names. sendPrizedReceivedToServer and the restore
     * path look for the part after the last "-", so a row written here is found by them only when
     * nodeId is already that short form.
     */
    public static void addToPrizeReceivedTable(String nodeId, String prizeReceivedInfo) {
        SQLiteHelper.saveItemToTable(ResourceProvider.getLocalQuestionsInfoDBPath(), LOCAL_PRIZED_RECEIVED_INFO_TABLE_NAME + nodeId, prizeReceivedInfo, nodeId);
        SQLiteHelper.saveItemToTable(ResourceProvider.getLocalQuestionsInfoDBPath(), SERVER_PRIZED_RECEIVED_INFO_TABLE_NAME + nodeId, prizeReceivedInfo, nodeId);
    }

    /**
     * Writes the fixed value "1" for a prize restored from the server; only the local table is
     * touched.
     */
    private static void addToPrizeReceivedTableLocally(String nodeId) {
        SQLiteHelper.saveItemToTable(ResourceProvider.getLocalQuestionsInfoDBPath(), LOCAL_PRIZED_RECEIVED_INFO_TABLE_NAME + nodeId, "1", nodeId);
    }

    /**
     * tableName must be a full table name, such as PREFIX_LOCAL_FOR_NODE plus a node id, since no
     * prefix is added here.
     */
    public static Map<String, Question> getQuestions(String tableName){
        return SQLiteHelper.getAllItemsFromTable(ResourceProvider.getLocalQuestionsInfoDBPath(), tableName, Question.class);
    }

    /**
     * Both readers use the current hotel id, so they see only that hotel's rows, keyed by node id.
     */
    public static Map<String, String> getAnswered(){
        return SQLiteHelper.getAllItemsFromAnswerTable(ResourceProvider.getLocalQuestionsInfoDBPath(), LOCAL_ANSWERED_INFO_TABLE_NAME+ AppPreferences.instance.getHotelId());
    }

    public static Map<String, String> getSkipped(){
        return SQLiteHelper.getAllItemsFromSkipTable(ResourceProvider.getLocalQuestionsInfoDBPath(), LOCAL_SKIPPED_INFO_TABLE_NAME+ AppPreferences.instance.getHotelId());
    }

    /**
     * Uploads every pending node answer table and prize table found in the database, then the skip
     * queue. It returns early without hotel info, when AppState.isMobileDataConnected() is false,
     * or when the database file is missing or has no tables. The table scan runs on the caller's
     * thread, while each upload starts its own thread.
     */
    public static void sendNodesQuestionsToServer(){
        if(AppData.getInstance().getContainer() == null || AppData.getInstance().getContainer().hotelInfo == null) return;
        if(!AppState.isMobileDataConnected()) return;
        File file = new File(ResourceProvider.getLocalQuestionsInfoDBPath());
        if(!file.exists()) return;
        List<String> tableList = SQLiteHelper.listOfTableNames(ResourceProvider.getLocalQuestionsInfoDBPath());
        if(tableList.isEmpty()) return;

        for(String tableName : tableList){
            // contains picks the tables; local tables never match because their names differ from
            // the server prefixes.
            if(tableName != null && tableName.contains(PREFIX_SERVER_FOR_NODE)){
                // The split must give exactly two parts, so a node id containing "_" is never
                // uploaded: "serverQuestionsInfoForNode_a_b" gives three parts and is passed over.
                String[] tableNamePart = tableName.split("_");
                if(tableNamePart.length == 2){
                    // Only tables of nodes present in the current hotel info are sent; tables of
                    // other nodes stay in the database.
                    if(AppData.getInstance().getContainer().hotelInfo.getNodeById(tableNamePart[1]) != null){
                                sendNodeQuestionsToServer(tableNamePart[1]);
                    }
                }
            } else if(tableName != null && tableName.contains(SERVER_PRIZED_RECEIVED_INFO_TABLE_NAME)){
                String[] tableNamePart = tableName.split("_");
                if(tableNamePart.length == 2){
                    // Prize tables are keyed by the part of the node id after the last "-", so the
                    // full id is rebuilt with the "systemquizsummary-" prefix before the lookup.
                    // The full id is passed on.
                    if(AppData.getInstance().getContainer().hotelInfo.getNodeById("systemquizsummary-" + tableNamePart[1]) != null){
                            sendPrizedReceivedToServer("systemquizsummary-" + tableNamePart[1]);
                    }
                }
            }
        }
        // Runs even when no node table matched, as long as the early checks above passed.
        sendSkippedNodesToServer();
    }

    /**
     * Derives the short id after the last "-": "systemquizsummary-42" gives "42" (index 17), while
     * "42" stays "42" since lastIndexOf returns -1, and a "-" at position 0 also keeps the whole
     * id. A thread starts only if serverPrizeInfoForNode_<short id> exists; the full id goes into
     * the request path and the short one is used to clear the table.
     */
    public static void sendPrizedReceivedToServer(String nodeId){
        String nodeIdTmp;
        int index = nodeId.lastIndexOf("-");
        if(index > 0){
            nodeIdTmp = nodeId.substring(index+1);
        } else {
            nodeIdTmp = nodeId;
        }
        String dbPath = ResourceProvider.getLocalQuestionsInfoDBPath();
        boolean isTableExist = false;
        List<String> tableList = SQLiteHelper.listOfTableNames(dbPath);
        for(String tableName : tableList){
            if(tableName != null && tableName.equals(QuestionsHelper.SERVER_PRIZED_RECEIVED_INFO_TABLE_NAME + nodeIdTmp)){
                isTableExist = true;
                break;
            }
        }
       String  localNodeId = nodeIdTmp;
        if(!isTableExist) return;
        // The thread is handed to sendPrizeReceivedForNode, which quits it when done.
        final HandlerThread handlerThread = new HandlerThread("sendPrizedReceivedInfoTread");
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper());
        handler.post(() -> sendPrizeReceivedForNode(nodeId, dbPath, localNodeId, handlerThread));
    }

    /**
     * Posts every row of the whole-app server questions table to the partner profile endpoint of
     * the current hotel. The table is read here only to avoid starting a thread when it is empty,
     * and read again on the thread, so rows added in between are sent too.
     */
    public static void sendQuestionsToServer(){
        if(!AppState.isMobileDataConnected()) return;
        String dbPath = ResourceProvider.getLocalQuestionsInfoDBPath();
        Map<String, Question> questions = SQLiteHelper.getAllItemsFromTable(dbPath, QuestionsHelper.SERVER_QUESTIONS_INFO_TABLE_NAME, Question.class);
        if(questions.isEmpty()) return;
        HandlerThread sendQuestionsTread = new HandlerThread("sendQuestionsInfoTread");
        sendQuestionsTread.start();
        Handler handler = new Handler(sendQuestionsTread.getLooper());
        handler.post(() -> {
            try {
            Map<String, Question> questionMap = SQLiteHelper.getAllItemsFromTable(dbPath, QuestionsHelper.SERVER_QUESTIONS_INFO_TABLE_NAME, Question.class);
            HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
            ResponseHolder responseHolder = HttpRequestHelper.sendHttpRequest("https://api.example/rest/user/partnerProfile/" + AppPreferences.instance.getHotelId(), questionMap.values(), ResponseData[].class);
            // A non-null holder with a null response code counts as success; otherwise the queue
            // is kept for a later call.
            if(responseHolder != null && responseHolder.getResponseCode() == null)
                SQLiteHelper.clearTable(dbPath, QuestionsHelper.SERVER_QUESTIONS_INFO_TABLE_NAME);
            } finally {
                // quit ends the looper, so the thread exits after this single task.
                sendQuestionsTread.quit();
            }
        });
    }

    /**
     * Sends one node's queued answers to the node answers endpoint, with hotel id and node id in
     * the path. It does not check the connection itself; sendNodesQuestionsToServer does so before
     * calling it. The rows are read before the thread starts, and that captured map is what gets
     * sent.
     */
    public static void sendNodeQuestionsToServer(String nodeId){
        String dbPath = ResourceProvider.getLocalQuestionsInfoDBPath();
        Map<String, Question> questions = SQLiteHelper.getAllItemsFromTable(dbPath, QuestionsHelper.PREFIX_SERVER_FOR_NODE + nodeId, Question.class);
        if(questions.isEmpty()) return;
        HandlerThread sendQuestionTread = new HandlerThread("sendNodeQuestionsInfoTread");
        sendQuestionTread.start();
        Handler handler = new Handler(sendQuestionTread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                    ResponseHolder responseHolder = HttpRequestHelper.sendHttpRequest("https://api.example/rest/user/nodeAnswers/" + AppPreferences.instance.getHotelId() + "/" + nodeId, questions.values(), ResponseData[].class);
                    if(responseHolder != null && responseHolder.getResponseCode() == null)
                    SQLiteHelper.clearTable(dbPath, QuestionsHelper.PREFIX_SERVER_FOR_NODE + nodeId);
                } catch (Exception e){
                    Logger2.error(QuestionsHelper.class.getSimpleName(), "Exception!!!", e);
                } finally {
                    sendQuestionTread.quit();
                }
            }
        });
    }

    /**
     * Sends a skip for one node and question on a thread named after the node; no thread starts
     * when there is no mobile data connection or the current hotel's skip queue is empty.
     */
    public static void sendSkippedNodeToServer(String nodeId, String questionId){
        if(!AppState.isMobileDataConnected()) return;
        String hotelId = AppPreferences.instance.getHotelId();
        String dbPath = ResourceProvider.getLocalQuestionsInfoDBPath();
        Map allSkippedItems = SQLiteHelper.getAllItemsFromSkipTable(dbPath, SERVER_SKIPPED_INFO_TABLE_NAME + hotelId);
        if(allSkippedItems.isEmpty()) return;

        final HandlerThread handlerThread = new HandlerThread("sendSkippedInfoTread" + nodeId);
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper());
        handler.post(() -> {
            try {
                sendSkippedNodeAnswer(dbPath, hotelId, nodeId, questionId);
            } finally {
                handlerThread.quit();
            }
        });
    }

    /**
     * Batch form called at the end of sendNodesQuestionsToServer: one thread walks the whole skip
     * queue.
     */
    private static void sendSkippedNodesToServer(){
        if(!AppState.isMobileDataConnected()) return;
        String hotelId = AppPreferences.instance.getHotelId();
        String dbPath = ResourceProvider.getLocalQuestionsInfoDBPath();
        Map allSkippedItems = SQLiteHelper.getAllItemsFromSkipTable(dbPath, SERVER_SKIPPED_INFO_TABLE_NAME + hotelId);
        if(allSkippedItems.isEmpty()) return;

        final HandlerThread handlerThread = new HandlerThread("sendSkippedInfoTread");
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper());
        handler.post(() -> {
            try {
                sendSkippedNodesFromDb(dbPath, hotelId);
            } finally {
                handlerThread.quit();
            }
        });
    }

    /**
     * Reports a received prize as a one-question answer, question "1" with selected answer "1",
     * the same pair loadQuestionnaireFromServer reads back as a prize. handlerThread belongs to
     * the caller and is quit in finally whether the request succeeds, fails or throws.
     */
    public static void sendPrizeReceivedForNode(String nodeId, String dbPath, String localNodeId, HandlerThread handlerThread){
        try {
            Question questionForSend = new Question();
            questionForSend.setId("1");

            ArrayList<String> tmpList = new ArrayList<>();
            tmpList.add("1");

            questionForSend.setSelectedAnswerIds(tmpList);
            HashMap<String, Question> answers = new HashMap<>();
            answers.put("1", questionForSend);
            HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
            ResponseHolder responseHolder = HttpRequestHelper.sendHttpRequest("https://api.example/rest/user/nodeAnswers/" +  AppPreferences.instance.getHotelId() +"/" + nodeId, answers.values(), ResponseData[].class);
                // Clears the prize table named with the short localNodeId, while the request path
                // used the full nodeId.
                if(responseHolder != null && responseHolder.getResponseCode() == null)
                    SQLiteHelper.clearTable(dbPath, QuestionsHelper.SERVER_PRIZED_RECEIVED_INFO_TABLE_NAME + localNodeId);
        } catch (Exception e){
            Logger2.error(QuestionsHelper.class.getSimpleName(), "Exception!!!", e);
        } finally {
            handlerThread.quit();
        }
    }

    /**
     * Downloads all node answers of the current hotel and rebuilds local state from them. The body
     * is expected to hold "nodeAnswers": a list of objects with "nodeId" and their own
     * "nodeAnswers" list of objects with "id" and "selectedAnswerIds". Any exception, including a
     * failed cast on an unexpected shape, is logged and ends the restore, keeping rows already
     * written.
     */
    public static void loadQuestionnaireFromServer(){
        try {
            String hotelId = AppPreferences.instance.getHotelId();
            HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
            ResponseData responseData = HttpRequestHelper.sendGetRequestInOwnThread("https://api.example/rest/user/nodeAnswers/" + hotelId);
            // Only code 200 is processed; any other code or a null result leaves local tables
            // unchanged.
            if(responseData != null && responseData.getCode() == 200) {
                Map<String, Object> body = responseData.getBody();
                if(body != null) {
                    if(body.get("nodeAnswers") != null) {
                            Map<String, Map<String, ArrayList<String>>> nodeAnswersMap = new HashMap<>();
                            // Scanning all keys for "nodeAnswers" amounts to a direct lookup;
                            // other top-level keys are ignored.
                            Iterator it1 = body.keySet().iterator();
                            while (it1.hasNext()) {
                                String parentKey = (String) it1.next();
                                if (parentKey.equals("nodeAnswers")) {
                                    for (Map<String, Object> intNode : (ArrayList<Map<String, Object>>) body.get(parentKey)) {
                                        String nodeId = null;
                                        Map<String, ArrayList<String>> nodeAnswers = null;
                                        // Keys other than "nodeId" and "nodeAnswers" in a node
                                        // entry are ignored.
                                        Iterator it2 = intNode.keySet().iterator();
                                        while (it2.hasNext()) {
                                            String key = (String) it2.next();
                                            if (key.equals("nodeId")) {
                                                nodeId = intNode.get(key).toString();
                                            } else if (key.equals("nodeAnswers")) {
                                                nodeAnswers = new HashMap<>();
                                                for (Map<String, Object> answerNode : (ArrayList<Map<String, Object>>) intNode.get(key)) {
                                                    String questionId = null;
                                                    ArrayList<String> answerValue = null;
                                                    Iterator it3 = answerNode.keySet().iterator();
                                                    while (it3.hasNext()) {
                                                        String answerKey = (String) it3.next();
                                                        if (answerKey.equals("id")) {
                                                            questionId = answerNode.get(answerKey).toString();
                                                        } else if (answerKey.equals("selectedAnswerIds")) {
                                                            answerValue = ((ArrayList<String>) answerNode.get(answerKey));
                                                        }
                                                    }
                                                    // An answer missing its id or its selections is
                                                    // dropped; a repeated question id replaces the
                                                    // earlier one.
                                                    if (questionId != null && answerValue != null) {
                                                        nodeAnswers.put(questionId, answerValue);
                                                    }
                                                }
                                            }
                                        }
                                        // A node needs both fields, though its answer map may be
                                        // empty; a repeated node id replaces the earlier entry.
                                        if (nodeId != null && nodeAnswers != null) {
                                            nodeAnswersMap.put(nodeId, nodeAnswers);
                                        }
                                    }
                                }
                            }
                        if(!nodeAnswersMap.isEmpty()){
                                // Each node falls into one case, checked in this order: any "-1"
                                // selection means skipped, else question "1" with answer "1" means
                                // prize, else ordinary answers. E.g. {"q7":["a2"]} is ordinary,
                                // {"1":["1"]} is a prize and {"1":["1"],"q2":["-1"]} is skipped.
                                for(Map.Entry<String, Map<String, ArrayList<String>>> entry : nodeAnswersMap.entrySet()){
                                    String nodeId = entry.getKey();
                                    Map<String,ArrayList<String>> nodeAnswersTmp = entry.getValue();
                                    boolean isNodeContainsSkippedAnswer = false;
                                    boolean isNodeContainsSuccessfulPassedAnswer = false;
                                    for(String questionId : nodeAnswersTmp.keySet()){
                                        List<String> answers = nodeAnswersTmp.get(questionId);
                                        for(String answerId : answers){
                                            // "-1" marks a skipped node, answer "1" to question "1" marks a received prize
                                            if("-1".equals(answerId)){
                                                isNodeContainsSkippedAnswer = true;
                                            } else if("1".equals(answerId) && "1".equals(questionId)){
                                                isNodeContainsSuccessfulPassedAnswer = true;
                                            }
                                        }
                                    }
                                    if(isNodeContainsSkippedAnswer){

                                        // A server skip is stored locally as "passed:<millis>"
                                        // only when the node has no local skip row, so an existing
                                        // local value is kept.
                                        if(!SQLiteHelper.isNodeInSkipTableExist(ResourceProvider.getLocalQuestionsInfoDBPath(), QuestionsHelper.LOCAL_SKIPPED_INFO_TABLE_NAME + hotelId, nodeId)){
                                            QuestionsHelper.addToSkippedTableLocally(nodeId, "passed:" + System.currentTimeMillis());
                                        }

                                    } else if(isNodeContainsSuccessfulPassedAnswer){
                                        // Same short-id rule as sendPrizedReceivedToServer, e.g.
                                        // "systemquizsummary-42" gives "42"; the prize is recorded
                                        // only if its local table does not exist yet.
                                        int index = nodeId.lastIndexOf("-");
                                        String nodeIdToCheck;
                                        if(index > 0){
                                            nodeIdToCheck = nodeId.substring(index+1);
                                        } else {
                                            nodeIdToCheck = nodeId;
                                        }
                                        String dbPath = ResourceProvider.getLocalQuestionsInfoDBPath();
                                        boolean isTableExist = false;
                                        List<String> tableList = SQLiteHelper.listOfTableNames(dbPath);
                                        for(String tableName : tableList){
                                            if(tableName != null && tableName.equals(QuestionsHelper.LOCAL_PRIZED_RECEIVED_INFO_TABLE_NAME + nodeIdToCheck)){
                                                isTableExist = true;
                                                break;
                                            }
                                        }
                                        if(!isTableExist) QuestionsHelper.addToPrizeReceivedTableLocally(nodeIdToCheck);
                                    } else {
                                        // Ordinary answers are restored only when the node has no
                                        // local question table, so answers already stored on this
                                        // device are not overwritten.
                                        boolean isTableExist = false;
                                        List<String> tableList = SQLiteHelper.listOfTableNames(ResourceProvider.getLocalQuestionsInfoDBPath());
                                        for(String tableName : tableList){
                                            if(tableName != null && tableName.equals(QuestionsHelper.PREFIX_LOCAL_FOR_NODE + nodeId)){
                                                isTableExist = true;
                                                break;
                                            }
                                        }
                                        if(!isTableExist){
                                            // The node is looked up in the loaded app data first
                                            // and then in the search databases; if neither has it,
                                            // nothing is written for this node.
                                            Node currentNode = AppData.getInstance().getNodeById(nodeId);
                                            if(currentNode == null){
                                                List<String> idsList = Collections.singletonList(nodeId);
                                                List<ILabelledImage> nodeList = GlobalSearchHelper.getFromDbsByIds(idsList);
                                                if(!nodeList.isEmpty()){
                                                    currentNode = (Node) nodeList.get(0);
                                                }
                                            }
                                            if(currentNode != null){
                                                List<Question> questionList = currentNode.getUserProfile();
                                                // Only profile questions that the server answered
                                                // are copied, keeping the profile's text and answer
                                                // list and taking the server's selections.
                                                for(Question question : questionList){
                                                    if(nodeAnswersTmp.containsKey(question.getId())){
                                                        Question questionForSend = new Question();
                                                        questionForSend.setId(question.getId());
                                                        questionForSend.setText(question.getText());
                                                        questionForSend.setMultiselect(question.isMultiselect());
                                                        questionForSend.setTexts(question.getTexts());
                                                        questionForSend.setAnswers(question.getAnswers());
                                                        questionForSend.setSelectedAnswerIds(nodeAnswersTmp.get(question.getId()));
                                                        QuestionsHelper.addQuestionForNodeLocally(questionForSend, nodeId);
                                                    }
                                                }
                                                // The node is marked "passed_with_ok" first;
                                                // checkAnswerForCorrectness runs after and writes a
                                                // fail or not-passed result when a restored answer
                                                // grades wrong.
                                                QuestionsHelper.addToAnsweredTable(nodeId, "passed_with_ok:" + System.currentTimeMillis());
                                                checkAnswerForCorrectness(currentNode);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
        }catch (Exception e){
            Logger2.error(QuestionsHelper.class.getSimpleName(), "Exception!!!", e);
        }
    }

    /**
     * Runs the request on the calling thread; sendSkippedNodeToServer calls it from its own
     * HandlerThread.
     */
    public static void sendSkippedNodeAnswer(String dbPath, String hotelId, String nodeId, String questionId){
        _sendSkippedNodeAnswerRequest(dbPath, hotelId, nodeId, questionId);
    }

    /**
     * Runs the batch on the calling thread; sendSkippedNodesToServer calls it from its own
     * HandlerThread.
     */
    public static void sendSkippedNodesFromDb(String dbPath, String hotelId){
        sendSkippedNodesFromDbRequest(dbPath, hotelId);
    }

    /**
     * Re-reads the current hotel's skip queue and sends at most one entry: the first row whose key
     * equals nodeId, as questionId with answer "-1". Rows with a null key or value, or a value
     * starting with "canceled", are passed over, and if nodeId has no such row no request is made.
     */
    private static void _sendSkippedNodeAnswerRequest(String dbPath, String hotelId, String nodeId, String questionId){
        HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
        Map allSkippedItems = SQLiteHelper.getAllItemsFromSkipTable(dbPath, SERVER_SKIPPED_INFO_TABLE_NAME + hotelId);
        Iterator iterator = allSkippedItems.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry pair = (Map.Entry)iterator.next();
            if(pair.getKey() == null || pair.getValue() == null) continue;
            if(((String)pair.getValue()).startsWith("canceled")) continue;
            String nodeIdTmp = (String) pair.getKey();
            if(nodeIdTmp.equals(nodeId)){
                Question questionForSend = new Question();
                questionForSend.setId(questionId);

                ArrayList<String> tmpList = new ArrayList<>();
                tmpList.add("-1");

                questionForSend.setSelectedAnswerIds(tmpList);
                HashMap<String, Question> answers = new HashMap<>();
                answers.put(questionId, questionForSend);


                ResponseHolder responseHolder = HttpRequestHelper.sendHttpRequest("https://api.example/rest/user/nodeAnswers/" + hotelId + "/" + nodeIdTmp, answers.values(), ResponseData[].class);
                // Only the sent node's row is removed on success; the break ends the scan either
                // way.
                if(responseHolder != null && responseHolder.getResponseCode() == null)
                SQLiteHelper.removeObjectFromTable(dbPath, SERVER_SKIPPED_INFO_TABLE_NAME + hotelId, nodeIdTmp);
                break;
            }
        }
    }

    /**
     * Sends a "-1" answer for every non-canceled entry in the skip queue, one request per node.
     * The queue holds no question id, so the first question of the node's user profile is used;
     * nodes that cannot be found or have no profile questions stay in the queue.
     */
    private static void sendSkippedNodesFromDbRequest(String dbPath, String hotelId){
        HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
        Map allSkippedItems = SQLiteHelper.getAllItemsFromSkipTable(dbPath, SERVER_SKIPPED_INFO_TABLE_NAME + hotelId);
        Iterator iterator = allSkippedItems.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry pair = (Map.Entry)iterator.next();
            if(pair.getKey() == null || pair.getValue() == null) continue;
            if(((String)pair.getValue()).startsWith("canceled")) continue;
            Node node = AppData.getInstance().getNodeById((String)pair.getKey());
            if(node == null){
                List<String> idsList = Collections.singletonList((String)pair.getKey());
                List<ILabelledImage> nodes = GlobalSearchHelper.getFromDbsByIds(idsList);
                if(!nodes.isEmpty()){
                    node = (Node) nodes.get(0);
                }
            }
            if(node == null) continue;
            List<Question> questionList = node.getUserProfile();
            if(questionList == null || questionList.isEmpty()) continue;

            Question questionForSend = new Question();
            questionForSend.setId(questionList.get(0).getId());

            ArrayList<String> tmpList = new ArrayList<>();
            tmpList.add("-1");

            questionForSend.setSelectedAnswerIds(tmpList);
            HashMap<String, Question> answers = new HashMap<>();
            answers.put(questionList.get(0).getId(), questionForSend);

            ResponseHolder responseHolder = HttpRequestHelper.sendHttpRequest("https://api.example/rest/user/nodeAnswers/" + hotelId + "/" + (String)pair.getKey(), answers.values(), ResponseData[].class);
                // Removal is keyed by node.getId(), and a failed request leaves its row for the
                // next run.
                if(responseHolder != null && responseHolder.getResponseCode() == null)
                SQLiteHelper.removeObjectFromTable(dbPath, SERVER_SKIPPED_INFO_TABLE_NAME + hotelId, node.getId());
        }
    }

    /**
     * Grades the node's profile questions against the stored selections and writes a failure
     * result to the answered table when one is wrong. It writes nothing when all graded questions
     * are right or when no question has a valid answer, leaving any earlier result in place.
     */
    private static void checkAnswerForCorrectness(Node node){
        if(node == null) return;
        // per question: 0 - no valid answer, 1 - answered correctly, 2 - answered wrong
        Map<String, Integer> questionToResultMap = new HashMap<>();
        boolean isIsAnswersEmpty = true;
        boolean isAllAnswersSuccessful = true;

        List<Question> questionList = node.getUserProfile();
        Map<String, Question> answeredQuestions = getQuestions(PREFIX_LOCAL_FOR_NODE + node.getId());
        // The grading below reads getSelectedAnswerIds from questionList, so it depends on this
        // call taking the selections from answeredQuestions.
        QuestionsActivity.restoreSelectedAnswers(questionList, answeredQuestions);

        // A question is right only if every valid answer is selected and no invalid one is. Once
        // set to 2, the valid branch cannot lift it back, since it only raises 0 or null to 1.
        // Example: A valid, B invalid; selected {A} gives 1, {A,B} gives 2 from B, and {} gives 1
        // then 2 at A.
        for(Question question : questionList){
            if(questionToResultMap.get(question.getId()) == null){
                questionToResultMap.put(question.getId(), 0);
            }
            if(question.isMultiselect()){
                boolean hasValidAnswer = false;
                for(QuestionAnswer answer : question.getAnswers()){
                    // The answer id is turned into text before the contains check, so ids are
                    // compared as strings.
                    boolean isCurrentAnswerSelected = question.getSelectedAnswerIds().contains("" + answer.getId());
                    Integer previousResult = questionToResultMap.get(question.getId());
                    if(answer.isValid()){
                        if(previousResult == null || previousResult == 0) {
                            questionToResultMap.put(question.getId(), 1);
                        }

                        if(!isCurrentAnswerSelected){
                            questionToResultMap.put(question.getId(), 2);
                        }

                        hasValidAnswer = true;
                        isIsAnswersEmpty = false;
                    } else {
                        if(isCurrentAnswerSelected) {
                            questionToResultMap.put(question.getId(), 2);
                        }
                    }
                }
                // A question with no valid answer ends at 0 whatever was selected, so it never
                // counts as wrong.
                if(!hasValidAnswer) {
                    questionToResultMap.put(question.getId(), 0);
                }
            } else {
                boolean hasValidAnswer = false;

                for(QuestionAnswer questionAnswer : question.getAnswers()){
                    Integer previousResult = questionToResultMap.get(question.getId());
                    // Single choice looks only at the first selected id; a null or empty selection
                    // counts as not selected, so any valid answer then makes the question wrong.
                    boolean isCurrentAnswerSelected = question.getSelectedAnswerIds() != null && !question.getSelectedAnswerIds().isEmpty() && questionAnswer.getId().equals(question.getSelectedAnswerIds().get(0));
                    if(questionAnswer.isValid()){
                        if(previousResult == null || previousResult == 0) {
                            questionToResultMap.put(question.getId(), 1);
                        }

                        if(!isCurrentAnswerSelected) {
                            questionToResultMap.put(question.getId(), 2);
                        }
                        hasValidAnswer = true;
                        isIsAnswersEmpty = false;
                    } else {
                        if(isCurrentAnswerSelected) {
                            questionToResultMap.put(question.getId(), 2);
                        }
                    }
                }
                if(!hasValidAnswer) {
                    questionToResultMap.put(question.getId(), 0);
                }
            }
        }
        // If the node has a local skip row, a "canceled:" value is written under its id in both
        // skip tables, and the skip senders step over values with that prefix.
        Map skippedQuestions = getSkipped();
        if(skippedQuestions.get(node.getId()) != null){
            QuestionsHelper.addToSkippedTable(node.getId(), "canceled:" + System.currentTimeMillis());
        }

        // isIsAnswersEmpty stays true only when no question has a valid answer, and then nothing
        // is recorded.
        if(!isIsAnswersEmpty){
            for(Integer i : questionToResultMap.values()){
                if(i == 2) {
                    isAllAnswersSuccessful = false;
                    break;
                }
            }
            if(!isAllAnswersSuccessful){
                // With a wrong answer the result depends on getPressedAnswer: -1 gives
                // "passed_with_fail", 0 or above gives "not_passed", and values below -1 write
                // nothing.
                if(node.getPressedAnswer() == -1){
                    QuestionsHelper.addToAnsweredTable(node.getId(), "passed_with_fail:" + System.currentTimeMillis());
                } else if(node.getPressedAnswer() == 0){
                    QuestionsHelper.addToAnsweredTable(node.getId(), "not_passed:" + System.currentTimeMillis());
                } else if(node.getPressedAnswer() > 0){
                    QuestionsHelper.addToAnsweredTable(node.getId(), "not_passed:" + System.currentTimeMillis());
                }
            }
        }
    }

    /**
     * Renders a map as "{k1=v1, k2=v2}" in key-set order; a null value prints as "null".
     */
    private static String convertWithStream(Map<String, ?> map) {
        return map.keySet()
                .stream()
                .map(key -> formatMapEntry(map, key))
                .collect(Collectors.joining(", ", "{", "}"));
    }

    /**
     * Public entry that formats one entry as key=value via buildMapEntry.
     */
    public static String formatMapEntry(Map map, String key){
        return buildMapEntry(map, key);
    }

    /**
     * The char '=' is appended to a String, so it joins as text: key "a" with value 3 gives "a=3".
     */
    private static String buildMapEntry(Map map, String key){
        return key + '=' + map.get(key);
    }

}
