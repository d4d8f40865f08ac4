package de.rennemex.mlfbase.features.meal_of_the_day;

import de.rennemex.mlfbase.features.generic.activities.ListDetailsDetailActivity;
import de.rennemex.mlfbase.types.Feature;

/**
 * One meal of the day with its text and image.
 */
public class MealOfTheDayDetailActivity extends ListDetailsDetailActivity {

    public MealOfTheDayDetailActivity() {
        super(Feature.MealOfTheDay);
    }
}
