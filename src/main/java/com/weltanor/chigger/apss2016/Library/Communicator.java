/*
 * Wraps the conference web API. Each method builds a list of name-value pairs, hands it with one
 * endpoint URL to JSONParser.getJSONFromUrl, and returns the JSONObject it gets back unchanged.
 * Every request except getPosters carries dbconnect set to DB, and Voting reads DB for its own
 * requests as well. The table getters take no arguments, and several of them log the reply. The
 * other methods add the caller's values, such as vote or survey id, e-mail, answer and delete
 * flag. One JSONParser, made in the constructor, serves every call on an instance.
 */
package com.weltanor.chigger.apss2016.Library;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Communicator {
    // API endpoint urls
    private static String URL               = "https://www.conference-api.example/mobile/api/justTry.php";
    /**
     * Each endpoint constant is private to this class, and each method reads one of them.
     */
    private static String URLVoting         = "https://www.conference-api.example/mobile/api/voting.php";
    private static String URLSurvey         = "https://www.conference-api.example/mobile/api/getSurvey.php";
    private static String URLPosters        = "https://www.conference-api.example/mobile/api/getPostersNew.php";
    private static String URLPostersParticipant = "https://www.conference-api.example/mobile/api/getPosterParticipant.php";
    private static String URLPostersSection = "https://www.conference-api.example/mobile/api/getPostersSection.php";
    private static String URLVersion        = "https://www.conference-api.example/mobile/api/version.php";
    private static String URLDay            = "https://www.conference-api.example/mobile/api/getDay.php";
    private static String URLHall           = "https://www.conference-api.example/mobile/api/getHall.php";
    private static String URLDayHall        = "https://www.conference-api.example/mobile/api/getDayHall.php";
    private static String URLSection        = "https://www.conference-api.example/mobile/api/getSection.php";
    private static String URLPresentation   = "https://www.conference-api.example/mobile/api/getPresentation.php";
    private static String URLParticipant    = "https://www.conference-api.example/mobile/api/getParticipant.php";
    private static String URLInstitution    = "https://www.conference-api.example/mobile/api/getInstitution.php";
    private static String URLPresentationParticipant = "https://www.conference-api.example/mobile/api/getPresentationParticipant.php";
    private static String URLSessionParticipant      = "https://www.conference-api.example/mobile/api/getSessionParticipant.php";
    private static String URLParticipantInstitution  = "https://www.conference-api.example/mobile/api/getParticipantInstitution.php";
    private static String URLVoteOptions             = "https://www.conference-api.example/mobile/api/getVoteOptions.php";
    private static String URLRegistration            = "https://www.conference-api.example/mobile/api/sendRegistration.php";
    private static String URLSurveyOptions           = "https://www.conference-api.example/mobile/api/getSelectedSurvey.php";

    /**
     * Public and read at every call, so each request built after a change to DB, including those
     * built in Voting, sends the new value as dbconnect.
     */
    public static String DB                         = "2016_APSS";

    /**
     * Survey answers go to this fixed script, while sendAnswer takes the host for vote answers
     * from its caller.
     */
    private static String URLSendSurveyAnswer        = "https://www.conference-api.example/mobile/api/sendSurveyAnswer.php";
    // JSONParser object thats going to do work for us
    private JSONParser jsonParser;

    // public constructor
    public Communicator(){
        // This single parser is reused by every method of the instance.
        jsonParser = new JSONParser();
    }

    // Get the voting list
    public JSONObject getVoting(){
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Only dbconnect is sent, and the parsed reply is returned as it is.
        params.add(new BasicNameValuePair("dbconnect",DB));
        // getting JSON string from URL
        JSONObject json = jsonParser.getJSONFromUrl(URLVoting,params, false);
        return json;
    }

    public JSONObject getVersions(){
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("dbconnect",DB));
        // getting JSON string from URL
        JSONObject json = jsonParser.getJSONFromUrl(URLVersion,params, false);
        // The reply is logged before it is returned, which needs a non-null result because
        // toString is called on it.
        Log.e("JsonVersion", json.toString());
        return json;
    }

    /**
     * Uses the same script as getTablePoster, but sends tag=getAll instead of dbconnect. It is the
     * only call here that passes true as the third argument.
     */
    public JSONObject getPosters(){
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("tag", "getAll"));
        // getting JSON string from URL
        JSONObject json = jsonParser.getJSONFromUrl(URLPosters,params, true);
        return json;
    }

    public JSONObject getTableDay(){
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Fetches from the day script with just dbconnect and returns the reply without logging.
        params.add(new BasicNameValuePair("dbconnect",DB));
        // getting JSON string from URL
        JSONObject json = jsonParser.getJSONFromUrl(URLDay,params, false);
        return json;
    }

    public JSONObject getTableHall(){
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Fetches from the hall script in the same way, also without logging.
        params.add(new BasicNameValuePair("dbconnect",DB));
        // getting JSON string from URL
        JSONObject json = jsonParser.getJSONFromUrl(URLHall,params, false);
        return json;
    }

    public JSONObject getTableDayHall(){
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("dbconnect",DB));
        // getting JSON string from URL
        JSONObject json = jsonParser.getJSONFromUrl(URLDayHall,params, false);
        // Logs the reply under the HallsJson tag; like every logging getter here, a null result
        // throws at toString.
        Log.e("HallsJson",json.toString());
        return json;
    }

    public JSONObject getTableSection(){
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The section table reply is logged under JsonTableSection before it is returned.
        params.add(new BasicNameValuePair("dbconnect",DB));
        // getting JSON string from URL
        JSONObject json = jsonParser.getJSONFromUrl(URLSection,params, false);

        Log.e("JsonTableSection",json.toString());
        return json;
    }

    public JSONObject getTablePresentation(){
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("dbconnect",DB));
        // getting JSON string from URL
        JSONObject json = jsonParser.getJSONFromUrl(URLPresentation,params, false);
        // The presentation table reply is logged under the presentation tag.
        Log.e("presentation",json.toString());
        return json;
    }

    public JSONObject getTableParticipant(){
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("dbconnect",DB));
        // getting JSON string from URL
        JSONObject json = jsonParser.getJSONFromUrl(URLParticipant,params, false);
        // The participant table reply is logged under the participant tag.
        Log.e("participant",json.toString());
        return json;
    }

    public JSONObject getTableInstitution(){
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("dbconnect",DB));
        // getting JSON string from URL
        JSONObject json = jsonParser.getJSONFromUrl(URLInstitution,params, false);
        // The institution table reply is logged under the institucion tag.
        Log.e("institucion",json.toString());
        return json;
    }

    public JSONObject getTablePresentationParticipant(){
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("dbconnect",DB));
        // getting JSON string from URL
        JSONObject json = jsonParser.getJSONFromUrl(URLPresentationParticipant,params, false);
        // Fetches the presentation-participant links and logs them under Presentationparticipant.
        Log.e("Presentationparticipant",json.toString());
        return json;
    }

    public JSONObject getTableSessionParticipant(){
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("dbconnect",DB));
        // getting JSON string from URL
        JSONObject json = jsonParser.getJSONFromUrl(URLSessionParticipant,params, false);
        // Fetches the session-participant links and logs them under SessionParticipant.
        Log.e("SessionParticipant",json.toString());
        return json;
    }

    public JSONObject getTableParticipantInstitution(){
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("dbconnect",DB));
        // getting JSON string from URL
        JSONObject json = jsonParser.getJSONFromUrl(URLParticipantInstitution,params, false);
        // Fetches the participant-institution links and logs them under participantInstitution.
        Log.e("participantInstitution",json.toString());
        return json;
    }

    public JSONObject getTablePoster(){
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Same script as getPosters, but this request sends dbconnect and passes false.
        params.add(new BasicNameValuePair("dbconnect",DB));
        // getting JSON string from URL
        JSONObject json = jsonParser.getJSONFromUrl(URLPosters,params, false);
        return json;
    }

    public JSONObject getTablePosterSection(){
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Fetches from the poster-section script with just dbconnect and no logging.
        params.add(new BasicNameValuePair("dbconnect",DB));
        // getting JSON string from URL
        JSONObject json = jsonParser.getJSONFromUrl(URLPostersSection,params, false);
        return json;
    }

    public JSONObject getTablePosterParticipant(){
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Fetches from the poster-participant script with just dbconnect and no logging.
        params.add(new BasicNameValuePair("dbconnect",DB));
        // getting JSON string from URL
        JSONObject json = jsonParser.getJSONFromUrl(URLPostersParticipant,params, false);
        return json;
    }

    public JSONObject getTableVoteOptions(String id_vote, String email){
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Besides dbconnect, sends the vote id as idvote and the e-mail as email. These parameter
        // names differ from the id_vote and id_participant that Voting posts to the same script.
        params.add(new BasicNameValuePair("dbconnect",DB));
        params.add(new BasicNameValuePair("idvote",id_vote));
        params.add(new BasicNameValuePair("email",email));
        // getting JSON string from URL
        JSONObject json = jsonParser.getJSONFromUrl(URLVoteOptions,params, false);
        return json;
    }

    public JSONObject sendAnswer(String id_vote, String answer,String ip, String email,String delete){
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The vote id goes out as idvote, and delete is passed on exactly as the caller gives it.
        params.add(new BasicNameValuePair("dbconnect",DB));
        params.add(new BasicNameValuePair("idvote",id_vote));
        params.add(new BasicNameValuePair("email",email));
        params.add(new BasicNameValuePair("answer",answer));
        params.add(new BasicNameValuePair("delete",delete));
        // getting JSON string from URL
        String adress="https://www." + ip + "/sendAnswer.php";
        Log.e("adresa", adress);
        JSONObject json = jsonParser.getJSONFromUrl(adress,params, false);
        return json;
    }

    public JSONObject sendAnswerSurvey(String answer, String email, String id,String delete){
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("dbconnect",DB));
        // The arguments arrive as answer, email, then id, and id is sent as id_question.
        params.add(new BasicNameValuePair("id_question",id));
        params.add(new BasicNameValuePair("email",email));
        params.add(new BasicNameValuePair("answer",answer));
        params.add(new BasicNameValuePair("delete",delete));
        // getting JSON string from URL
        JSONObject json = jsonParser.getJSONFromUrl(URLSendSurveyAnswer,params, false);
        return json;
    }

    public JSONObject getSurvey(){
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Only dbconnect is sent, and the reply is returned without logging.
        params.add(new BasicNameValuePair("dbconnect",DB));
        // getting JSON string from URL
        JSONObject json = jsonParser.getJSONFromUrl(URLSurvey,params, false);
        return json;
    }

    public JSONObject sendRegistration(String email, String firstname, String lastname, String phone, String company, String country){
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        // A phone value shorter than three characters, including an empty one, is sent as "0":
        // "12" becomes "0", while "123" is kept. phone must not be null, because length() is
        // called on it.
        if(phone.length()<3){
            phone="0";
        }

        params.add(new BasicNameValuePair("dbconnect",DB));
        params.add(new BasicNameValuePair("email",email));
        params.add(new BasicNameValuePair("firstname",firstname));
        params.add(new BasicNameValuePair("lastname",lastname));
        params.add(new BasicNameValuePair("phone",phone));
        params.add(new BasicNameValuePair("company",company));
        params.add(new BasicNameValuePair("country",country));
        // Every registration from this client is marked with device=Android alongside the caller's
        // fields.
        params.add(new BasicNameValuePair("device","Android"));
        // getting JSON string from URL
        JSONObject json = jsonParser.getJSONFromUrl(URLRegistration,params, false);
        return json;
    }

    public JSONObject getTableSurveyOptions(String id_survey, String email){
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Besides dbconnect, sends the survey id as id_survey and the e-mail as email to the
        // selected-survey script.
        params.add(new BasicNameValuePair("dbconnect",DB));
        params.add(new BasicNameValuePair("id_survey",id_survey));
        params.add(new BasicNameValuePair("email",email));
        // getting JSON string from URL
        JSONObject json = jsonParser.getJSONFromUrl(URLSurveyOptions,params, false);
        return json;
    }
}
