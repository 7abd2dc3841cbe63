/*
 * Shows one of ten fixed questionnaires of ten statements each and scores it when the button is
 * pressed. The integer "position" extra of the launching intent selects the questionnaire,
 * together with a threshold max_count. onCreate builds every list, picks one with its threshold,
 * resets the index-keyed booleans in the private "questions" preferences file, then attaches a
 * QuestionAdapter to the RecyclerView. The click handler counts the true values stored under keys
 * "0" to size-1 and compares that count with max_count. At or above the threshold, a dialog leads
 * to an appointment or doctors screen chosen from resources. Below it, a dialog leads to
 * MainActivity.
 */
package com.fentadex.nutrifi.webservices;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentadex.nutrifi.AddAppointmentActivity;
import com.fentadex.nutrifi.AddAppointmentActivityEmpty;
import com.fentadex.nutrifi.DoctorsListActivity;
import com.fentadex.nutrifi.MainActivity;
import com.fentadex.nutrifi.QuestionAdapter;
import com.fentadex.nutrifi.util.Log;
import com.fentadex.pnataraj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * All state lives in these fields, which onCreate sets up and the button's click handler later
 * reads, so the handler only works after onCreate has run to its end.
 */
public class ChildActivity extends AppCompatActivity {
    /**
     * Number of true answers needed for the "consult a psychologist" result. The value 3 survives
     * only when the position extra matches none of 0 to 9; otherwise onCreate overwrites it with
     * 5, 4 or 3.
     */
    int max_count = 3;
    Button button;
    RecyclerView recyclerView;
    RecyclerView.Adapter recyclerView_Adapter;
    RecyclerView.LayoutManager recyclerViewLayoutManager;
    /**
     * The questionnaire chosen in onCreate. It stays null for an unmatched or missing position, so
     * no adapter is attached and the click handler counts zero positives.
     */
    List<String> selQuestionsList;
    /**
     * Opened in onCreate before both the reset loop and the click handler use it, so they read and
     * write the same "questions" file.
     */
    SharedPreferences sp;
    /**
     * Builds the toolbar and list, picks the questionnaire from the intent, clears stale answers
     * and installs the scoring click handler, in that order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.actionbar_back);
        toolbar.setTitle("Questions");
        // The toolbar's back arrow only finishes this activity, leaving the stored answers in
        // place.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        sp=getSharedPreferences("questions",MODE_PRIVATE);
        button=findViewById(R.id.button);
        recyclerView=findViewById(R.id.expandableListView);
        // A LinearLayoutManager without an orientation argument lays the statements out as a
        // single vertical list.
        recyclerViewLayoutManager = new LinearLayoutManager(ChildActivity.this);
        recyclerView.setLayoutManager(recyclerViewLayoutManager);
        // All ten lists are rebuilt on every onCreate, but only the one matching the position
        // extra is kept in selQuestionsList. Lists one to four describe a child, while the others
        // are worded in the first person.
        List<String> selQuestionsList1=new ArrayList<>();
        selQuestionsList1.add("My child is easily distracted from the task at hand.");
        selQuestionsList1.add("My child does not pay complete attention while doing tasks and makes careless mistakes – ex. homeworks, assignments");
        selQuestionsList1.add("I am not sure that my child is listening to me when I’m talking to him / her.");
        selQuestionsList1.add("My child tries to avoid activities that require sustained attention and effort");
        selQuestionsList1.add("My child frequently loses his things (pencils, water bottles, lunch boxes, books etc.)");
        selQuestionsList1.add("My child is restless, constantly moves his legs, hands and fidgets while seated.");
        selQuestionsList1.add("It is difficult for my child to remain seated at a place and complete the activity.");
        selQuestionsList1.add("My child talks excessively");
        selQuestionsList1.add("My child has poor patience, interrupts and intrudes into others games, conversations and activities and disturbs others");
        selQuestionsList1.add("My child makes a lot of noise while playing");

        // Position 1; paired with a threshold of 5 below.
        List<String> selQuestionsList2=new ArrayList<>();
        selQuestionsList2.add("My child is poor in studies");
        selQuestionsList2.add("My child is not as intelligent / smart as the kids of his/her age");
        selQuestionsList2.add("My child looks intelligent in all the other things but he is not able to perform academically to his level of intelligence");
        selQuestionsList2.add("My child is not able to pronounce words clearly");
        selQuestionsList2.add("My child is not able read fluently");
        selQuestionsList2.add("My child reads fluently but he is not able to comprehend the sentences he read");
        selQuestionsList2.add("My child is at times confused between ‘b’ & ‘d’ alphabets");
        selQuestionsList2.add("My child make mistakes while writing simple spellings");
        selQuestionsList2.add("My child’s handwriting is poor");
        selQuestionsList2.add("My child is not able to grasp mathematical concepts of his grade");

        List<String> selQuestionsList3=new ArrayList<>();
        selQuestionsList3.add("My child argues with adults a lot");
        selQuestionsList3.add("My child becomes irritable and angered quickly");
        selQuestionsList3.add("My child gets emotionally very much hurt if anybody criticizes him");
        selQuestionsList3.add("My child refuses to obey parents and teachers");
        selQuestionsList3.add("My child behaves resentfully");
        selQuestionsList3.add("My child verbally abuses family members and others");
        selQuestionsList3.add("My child gets into physical fights with his siblings, classmates and peer group");
        selQuestionsList3.add("My child appears to be lying frequently");
        selQuestionsList3.add("My child steals money and valuables from home");
        selQuestionsList3.add("My child manipulates to get things done in his favor");

        List<String> selQuestionsList4=new ArrayList<>();
        selQuestionsList4.add("My child gets feared and anxious for simple things when compared to his age group children");
        selQuestionsList4.add("My child is shy in nature and clings on to parents excessively");
        selQuestionsList4.add("My child feels inferior to others");
        selQuestionsList4.add("My child appears dull and unhappy");
        selQuestionsList4.add("My child has difficulty in making friends or maintaining long term friendships");
        selQuestionsList4.add("My child cries frequently");
        selQuestionsList4.add("My child has the habit of bedwetting");
        selQuestionsList4.add("My child throws tantrums frequently");
        selQuestionsList4.add("My child feels lonely and thinks that “no one loves” him / her");
        selQuestionsList4.add("My child is afraid to try new things");


        // Position 4, the first of the first-person lists; its threshold below is 4.
        List<String> selQuestionsList5=new ArrayList<>();
        selQuestionsList5.add("I am feeling dull and sad than usual");
        selQuestionsList5.add("I feel very much discouraged about my future");
        selQuestionsList5.add("I have many negative thoughts in my mind");
        selQuestionsList5.add("I feel I am a failure and I am worthless");
        selQuestionsList5.add("I have lost interest in things which I usually enjoyed in the past");
        selQuestionsList5.add("My confidence levels have reduced");
        selQuestionsList5.add("I became self-critical and blaming myself more than usual");
        selQuestionsList5.add("I am crying over little things");
        selQuestionsList5.add("I lack interest in life and have thoughts to end my life");
        selQuestionsList5.add("I have attempted suicide in the past");

        List<String> selQuestionsList6=new ArrayList<>();
        selQuestionsList6.add("I am not able to concentrate on my tasks like before");
        selQuestionsList6.add("I am forgetting day to day things");
        selQuestionsList6.add("My mind is becoming anxious, worrying about many things than usual");
        selQuestionsList6.add("I fear about day to day things – meeting new people, being alone, being in crowded places");
        selQuestionsList6.add("I have sudden experience of two of the symptoms list (increased heart beat, palpitations, nausea, dryness of mouth, sweating and giddiness)");
        selQuestionsList6.add("I have difficulty falling asleep");
        selQuestionsList6.add("I feel nervous and anxious to speak with people");
        selQuestionsList6.add("I have repeated thoughts in my mind which are difficult to control");
        selQuestionsList6.add("I have habit of doing things repeatedly and I am not able to control those behaviours");
        selQuestionsList6.add("I have bad dreams and nightmares frequently");


        // Position 6; like positions 7 and 8, it needs only 3 true answers.
        List<String> selQuestionsList7=new ArrayList<>();
        selQuestionsList7.add("I think that people around are talking about me.");
        selQuestionsList7.add("I think that somebody is spying on me, following me and trying to harm me.");
        selQuestionsList7.add("I became very fearful and afraid of people around me.");
        selQuestionsList7.add("I hear voices when I am alone but I am not able to see the people.");
        selQuestionsList7.add("I think somebody is trying to send evil spirits inside me.");
        selQuestionsList7.add("I am not able to trust people and I am very careful with everybody whom I meet");
        selQuestionsList7.add("I think that I have unique capacities and powers than normal people");
        selQuestionsList7.add("I became very energetic and never get tired.");
        selQuestionsList7.add("I have many big plans about future which I think I can achieve easily");
        selQuestionsList7.add("I am frequently getting into arguments and quarrels at workplace, with family members, neighbours and others.");


        List<String> selQuestionsList8=new ArrayList<>();
        selQuestionsList8.add("I feel that my sexual desire has reduced when compared to that of past.");
        selQuestionsList8.add("I have normal sexual desire but I am not able to maintain erection for initiating sexual intercourse");
        selQuestionsList8.add("When I attempt sexual intercourse I am not able to maintain erection long enough to complete sexual intercourse");
        selQuestionsList8.add("I am able to maintain erections but not able to enjoy the sexual intercourse");
        selQuestionsList8.add("I am not able to control ejaculation and losing my erection suddenly in the middle of the intercourse.");
        selQuestionsList8.add("I  am not able to get orgasm after sexual intercourse");
        selQuestionsList8.add("I am seriously worried that my partner is very much upset due to my previous failures during sexual intercourse");
        selQuestionsList8.add("When I attempt sexual intercourse I am becoming worried about my sexual performance as my mind is recollecting my recent failures");
        selQuestionsList8.add("I avoid sexual intercourse with my partner due to fear of failure and to avoid embarrassment to me and to my partner.");
        selQuestionsList8.add("I have never initiated sexual intercourse with my partner");

        List<String> selQuestionsList9=new ArrayList<>();
        selQuestionsList9.add("I think sex is dirty and I feel shameful and guilt about sex.");
        selQuestionsList9.add("I feel that my sexual desire is low.");
        selQuestionsList9.add("During intimate situations with my partner I am not able to get sexually aroused.");
        selQuestionsList9.add("I am not able to experience orgasm during sexual intercourse.");
        selQuestionsList9.add("I experience genital pain before, during or after sexual intercourse.");
        selQuestionsList9.add("I am scared to have penetrating sexual intercourse.");
        selQuestionsList9.add("I have abusive and traumatic sexual experience in the past.");
        selQuestionsList9.add("My partner and I have frequent quarrels, misunderstandings and marital disturbances.");
        selQuestionsList9.add("I think I don’t have sexual feelings towards men.");
        selQuestionsList9.add("I never had sexual intercourse with my partner");


        // Position 9, the last branch; its threshold is 4.
        List<String> selQuestionsList10=new ArrayList<>();
        selQuestionsList10.add("My partner and I have frequent arguments and fights which last for few days.");
        selQuestionsList10.add("I think my partner and I’m not compatible, our interests, preferences and attitudes are very different hence we are not able to get along well.");
        selQuestionsList10.add("I feel that my partner is not showing adequate love and affection on me.");
        selQuestionsList10.add("I think that my partner’s family members (parents, brothers and sisters) are interfering in our lives too much.");
        selQuestionsList10.add("I think my partner is too abusive.");
        selQuestionsList10.add("I am not able to love my partner like before due to above reasons.");
        selQuestionsList10.add("I believe that there is someone else (secret affair) in my partners life.");
        selQuestionsList10.add("My partner is spending excessive time on mobile phone and chats and his time with family has reduced significantly.");
        selQuestionsList10.add("I have attempted different ways to resolve our conflicts but noting worked so far.");
        selQuestionsList10.add("I think noting can save my marriage and it may end in separation.");

        // getIntExtra falls back to -1 when "position" is absent, and -1 matches no branch below,
        // so selQuestionsList stays null.
        if (getIntent()!=null) {
            Log.e("position", getIntent().getIntExtra("position",-1)+"");
            // Worked example: position 0 selects the first list with max_count 5, so at least 5 of
            // its 10 statements must be ticked. Positions 0 to 3 need 5, positions 4, 5 and 9 need
            // 4, and positions 6 to 8 need 3.
            if (getIntent().getIntExtra("position",-1)==0){
                max_count=5;
                selQuestionsList=selQuestionsList1;
            }else if (getIntent().getIntExtra("position",-1)==1){
                max_count=5;
                selQuestionsList=selQuestionsList2;
            }else if (getIntent().getIntExtra("position",-1)==2){
                max_count=5;
                selQuestionsList=selQuestionsList3;
            }else if (getIntent().getIntExtra("position",-1)==3){
                max_count=5;
                selQuestionsList=selQuestionsList4;
            }else if (getIntent().getIntExtra("position",-1)==4){
                max_count=4;
                selQuestionsList=selQuestionsList5;
            }else if (getIntent().getIntExtra("position",-1)==5){
                max_count=4;
                selQuestionsList=selQuestionsList6;
            }else if (getIntent().getIntExtra("position",-1)==6){
                max_count=3;
                selQuestionsList=selQuestionsList7;
            }else if (getIntent().getIntExtra("position",-1)==7){
                max_count=3;
                selQuestionsList=selQuestionsList8;
            }else if (getIntent().getIntExtra("position",-1)==8){
                max_count=3;
                selQuestionsList=selQuestionsList9;
            }else if (getIntent().getIntExtra("position",-1)==9){
                max_count=4;
                selQuestionsList=selQuestionsList10;
            }

            // Guards both the reset and the adapter, so an unmatched position shows an empty list
            // instead of failing.
            if (selQuestionsList!=null && selQuestionsList.size()>0){
                // Clear any answers stored from a previous questionnaire
                for (int i = 0; i < selQuestionsList.size(); i++) {
                    // Answers live in the shared "questions" file under keys that are only the
                    // question index ("0" to "9"), so every questionnaire reuses the same keys.
                    // Resetting each one to false here, before the adapter is attached, keeps
                    // ticks from an earlier questionnaire out of this count. commit() writes
                    // synchronously, so the reset is stored before the list appears. A screen
                    // recreated with its saved state (e.g. on rotation) keeps its ticks.
                    if (savedInstanceState == null) {
                        // The loop writes only keys "0" to size-1. For example, with ten
                        // questions, i=3 writes key "3". The click handler reads exactly the same
                        // range, so no other key affects the score.
                        sp.edit().putBoolean(i+"",false).commit();
                    }
                }
                // The adapter is created only after the reset loop, so it starts from the cleared
                // values. It receives this activity as its first argument.
                recyclerView_Adapter = new QuestionAdapter(ChildActivity.this, selQuestionsList);
                recyclerView.setAdapter(recyclerView_Adapter);
            }
        }


        // Scoring reads the preferences at click time, so it reflects whatever values are stored
        // when the button is pressed, not a copy taken in onCreate.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // neg_value is counted alongside pos_value but is only logged; the decision uses
                // pos_value alone.
                int neg_value=0;
                int pos_value=0;
                if (selQuestionsList!=null && selQuestionsList.size()>0) {
                    // A key with no stored value reads as false through the default argument and
                    // therefore counts as negative.
                    for (int i = 0; i < selQuestionsList.size(); i++) {
                        if (sp.getBoolean(i+"",false)){
                            pos_value++;
                        }else {
                            neg_value++;
                        }
                    }
                }

                // These log lines report the two counts and the threshold used for the decision
                // below.
                Log.e("pos_value"," - "+pos_value);
                Log.e("neg_val"," - "+neg_value);
                Log.e("max_count"," - "+max_count);
                // Enough positive answers suggest consulting a specialist
                if (pos_value>=max_count){
                    // The next screen opens only from the dialog's OK button. Closing the dialog
                    // any other way leaves the user on this questionnaire.
                    new AlertDialog.Builder(ChildActivity.this).setMessage("It seems, you are having some issue. For a better understanding you should consult a psychologist.")
                            .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The dialog is dismissed before the next activity starts.
                                    // This activity is not finished, so it stays on the back
                                    // stack.
                                    dialog.dismiss();
                                    // The destination depends on resource values, not on the
                                    // answers. An appointment_view_type of 2 opens
                                    // AddAppointmentActivityEmpty. Any other value defers to
                                    // is_clinic, which picks the doctors list when true and
                                    // AddAppointmentActivity when false.
                                    if (getResources().getInteger(R.integer.appointment_view_type)==2){
                                        Intent intent=new Intent(ChildActivity.this, AddAppointmentActivityEmpty.class);
                                        startActivity(intent);
                                    }else {
                                        if (getResources().getBoolean(R.bool.is_clinic)) {
                                            Intent intent = new Intent(ChildActivity.this, DoctorsListActivity.class);
                                            startActivity(intent);
                                        } else {
                                            Intent intent = new Intent(ChildActivity.this, AddAppointmentActivity.class);
                                            startActivity(intent);
                                        }
                                    }
                                }
                            }).create().show();
                }else {
                    // This branch covers every count below max_count, including zero positives
                    // from an empty or unmatched questionnaire.
                    new AlertDialog.Builder(ChildActivity.this).setMessage("Not under any psychological risk.")
                            .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // OK here starts MainActivity without finishing this screen,
                                    // so pressing back returns to the questionnaire with its
                                    // answers still stored.
                                    Intent intent=new Intent(ChildActivity.this, MainActivity.class);
                                    startActivity(intent);
                                }
                            }).create().show();
                }
            }
        });
    }
}
