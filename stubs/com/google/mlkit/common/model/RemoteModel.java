// Stand-in for ML Kit's com.google.mlkit.common.model.RemoteModel: a model that is downloaded by name.
package com.google.mlkit.common.model;

public abstract class RemoteModel {
    private final String modelName;

    protected RemoteModel(String modelName) { this.modelName = modelName; }

    public String getModelName() { return modelName; }

    @Override
    public boolean equals(Object o) { return o != null && o.getClass() == getClass() && ((RemoteModel) o).modelName.equals(modelName); }

    @Override
    public int hashCode() { return modelName.hashCode(); }
}
