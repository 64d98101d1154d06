package com.synonia.workouttracker.util;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synonia.workouttracker.R;
import com.synonia.workouttracker.activities.HomeActivity;
import com.synonia.workouttracker.objects.Exercise;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// Classe sous-adapter de ExerciseFragment (liste des exercices d'un workout sélectionné)
public class ExerciseDragDropAdapter extends BaseAdapter {

	private Activity mActivity;
    private LayoutInflater inflater;
    private List<Exercise> exercisesList = new ArrayList<Exercise>();
    
    // Map qui a chaque exercice de la liste, donne sa position comme id
    HashMap<Exercise, Integer> mIdMap = new HashMap<Exercise, Integer>();
    final int INVALID_ID = -1;

    /**
     * Ids are the indexes at construction time. Entries that are equal() share the last index, so
     * the map can be smaller than the list.
     */
    public ExerciseDragDropAdapter(Activity activity, List<Exercise> exerciseList) {
    	mActivity = activity;
        inflater = LayoutInflater.from(activity);
        this.exercisesList = exerciseList;
        
        // Construction de la map
        for (int i = 0; i < exerciseList.size(); ++i) {
            mIdMap.put(exerciseList.get(i), i);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewGroup vg;
        
        // A recycled row keeps its previous state, so every text, visibility and listener below is
        // set again on both icon branches.
        if (convertView != null) {
            vg = (ViewGroup) convertView;
        } else {
            vg = (ViewGroup) inflater.inflate(R.layout.row_deletable_exercise_list, null);
        }
        
        final long idExercise = exercisesList.get(position).getIdExercise();
        String name = exercisesList.get(position).getExerciseName();
        String angle = exercisesList.get(position).getExerciseAngle();
        String uriIcon = exercisesList.get(position).getUriIconExercise();
        
        ((TextView) vg.findViewById(R.id.exercise_name)).setText(name);
        ((TextView) vg.findViewById(R.id.exercise_angle)).setText(upperCaseToLowerCase(angle));
        // On différencie les icones de l'exercice : Si c'est un exercice perso, afficher ses initiales en Majuscule. Si c'est un exercice avec image du téléphone, afficher sa vraie photo
    	if (uriIcon.contentEquals("")) { // Icone personnalisée ex. K (La première lettre du nom)
    		((TextView) vg.findViewById(R.id.ic_exercise_perso)).setVisibility(View.VISIBLE);
    		((ImageView) vg.findViewById(R.id.ic_exercise)).setVisibility(View.GONE);
    		((TextView) vg.findViewById(R.id.ic_exercise_perso)).setText(getFirstLetterAsUpperCase(name));
    	}
    	else { // Icone depuis l'URI de l'image dans le téléphone
    		((TextView) vg.findViewById(R.id.ic_exercise_perso)).setVisibility(View.GONE);
    		((ImageView) vg.findViewById(R.id.ic_exercise)).setVisibility(View.VISIBLE);
    		((ImageView) vg.findViewById(R.id.ic_exercise)).setImageURI(Uri.parse(uriIcon));
    	}
        
        // Suppression de l'exercice du workout en base lors d'un clic sur la poubelle
        ((ImageView) vg.findViewById(R.id.ic_delete)).setOnClickListener(new View.OnClickListener() {
	      	// This only works when the adapter was built with a HomeActivity; otherwise the cast
	      	// throws on click.
	      	@Override
			public void onClick(View v) {
	      		((HomeActivity) mActivity).deleteExerciseFromWorkout(String.valueOf(idExercise));
				}
	    	});

        return vg;
    }

    
    @Override
	public int getCount() {
		return exercisesList.size();
	}

	@Override
	public Exercise getItem(int position) {
		return exercisesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The bound is the map size, not the list size; the two differ when exercises are equal().
		if (position < 0 || position >= mIdMap.size()) {
            return INVALID_ID;
        }
        Exercise item = getItem(position);
        return mIdMap.get(item);
	}

	/**
	 * Ids stay tied to the constructor positions even if the list is reordered later.
	 */
	@Override
    public boolean hasStableIds() {
        return true;
    }
    
   /**
    * The index starts at 1, so the first character keeps its case: "INCLINE" becomes "Incline".
    */
   private String upperCaseToLowerCase(String inputString) {
	   StringBuilder sb = new StringBuilder(inputString);

       for (int i = 1; i < sb.length(); i++) {
           char c = sb.charAt(i);
           if (Character.isUpperCase(c))
               sb.setCharAt(i, Character.toLowerCase(c));
       }

       return sb.toString();
   }
   
   /**
    * "bench press" gives "BP"; words after the third are ignored.
    */
   private String getFirstLetterAsUpperCase(String stringResource) {
	   // On prélève la 1ere lettre de chaque mot du nom de l'exercice
	   // Utiliser split() nous permet de récupérer les mots separés par un espace pour créer une chaine de caractere avec les initiales en majuscule
       String[] strArr=stringResource.split(" ");
       // On ne prendra que les 3 premieres lettres au maximum
       int number=3;
       if(strArr.length<3){
           number=strArr.length;
       }
       // An empty word, as from a double space, leaves a zero char in its slot, so the result
       // always holds one char per counted word.
       char[] lettersStringArray = new char[number];
       for(int i=0;i<number;i++){
           String str=strArr[i];
           char[] stringArray=str.trim().toCharArray();
           // Evite : String index out of range: 0 (mot vide)
           if (stringArray.length != 0)
        	   lettersStringArray[i]=Character.toUpperCase(stringArray[0]);
       }
       String firstLetters=new String(lettersStringArray);

       return firstLetters;
   }

}
