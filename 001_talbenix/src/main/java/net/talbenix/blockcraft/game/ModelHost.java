/*
 * A model group whose clear, remove and add overrides only call ModelGroup's own versions and add
 * no behavior of their own.
 */
package net.talbenix.blockcraft.game;

import net.talbenix.blockcraft.model.Model;
import net.talbenix.blockcraft.model.ModelGroup;

public class ModelHost extends ModelGroup {

  private static final long serialVersionUID = -4504959256397943666L;

  @Override
  public void clearChildren() {
    super.clearChildren();
  }

  @Override
  public boolean removeModel(Model model) {
    return super.removeModel(model);
  }

  @Override
  public void addModels(Model... models) {
    super.addModels(models);
  }

}
