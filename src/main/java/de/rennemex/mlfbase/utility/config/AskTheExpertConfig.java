package de.rennemex.mlfbase.utility.config;

/**
 * Config of an AskTheExpert module: the survey service that carries the questions.
 */
public class AskTheExpertConfig extends BaseConfig {

    public AskTheExpertConfig(String featureName) {
        super(featureName);
    }

    public String getSurveyServiceUrl() {
        return module.getString("SurveyServiceUrl");
    }

    public String getSurveyServiceAppKey() {
        return module.getString("SurveyServiceAppKey");
    }
}
