package de.rennemex.mlfbase.utility.config;

/**
 * Config of an AskTheExpertDashboard module: the survey service that carries the questions.
 */
public class AskTheExpertDashboardConfig extends BaseConfig {

    public AskTheExpertDashboardConfig(String featureName) {
        super(featureName);
    }

    public String getSurveyServiceUrl() {
        return module.getString("SurveyServiceUrl");
    }

    public String getSurveyServiceAppKey() {
        return module.getString("SurveyServiceAppKey");
    }
}
