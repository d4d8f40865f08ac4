package de.rennemex.mlfbase.types;

/**
 * One data request of a module: its name, its Feature type, its category and the article
 * service URL that gives its data.
 */
public class PEModuleRequestItem {
    public String ModuleName;
    public String ModuleType;
    public String Category;
    public String URL;

    public PEModuleRequestItem(String moduleName, String moduleType, String category, String url) {
        ModuleName = moduleName;
        ModuleType = moduleType;
        Category = category;
        URL = url;
    }
}
