package net.talbenix.blockcraft.game.parts;

public abstract class FunctionalBlock extends Block {
  private String ident;
  
  public FunctionalBlock(String ident) {
    setIdent(ident);
  }
  
  public String getIdent() {
    return ident;
  }
  
  public void setIdent(String ident) {
    this.ident = ident;
  }
  
  /**Get the value of sensor or motor. Ever as port of a machine.*/
  public double getValue() {
    // By default a port reads 0 and setValue ignores its input; only subclasses that override them
    // act as sensors or motors.
    return 0;
  }
  
  /**Set value for motor as port of a machine.*/
  public void setValue(double newVal) {
    
  }
  
  
}
