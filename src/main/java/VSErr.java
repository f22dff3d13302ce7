/*
 * Shows a single message: InicioLectura sizes and centers its area to fit the text of the first
 * field, and paintComponent draws that text. All input, caret and field methods do nothing, and
 * Lectura always returns false.
 */
import java.awt.Graphics;

class VSErr extends VS { 

public VSErr (byte [] Inf)
 { super(Inf);
 }
 
public void Flecha (int op) 
 { return;
 }

/**
 * Nothing is drawn until the area has been marked as checked.
 */
public void paintComponent(Graphics g) 
 { if (Area.Revisada==false) return;
   g.setFont(Pantalla.FontPS);
   super.PintaI(g);
   g.setColor(Pantalla.TColorDes[Area.Color[2]]);
   g.drawString(Area.Campo[0].InfA,SAvanceX,SAvanceY/2+Pantalla.DesfB);
 }
 
public void InicioLectura() 
 { int i,TC;
   // Width in character cells with margins. Example: a text 100 wide and AvanceX 10 give
   // (100+20)/10+1=13.
   TC = (Pantalla.FMS.stringWidth(Area.Campo[0].InfA)+(int)Pantalla.AvanceX+(int)Pantalla.AvanceX)/(int)Pantalla.AvanceX+1;
   Area.TC=TC;
   Area.C=(Pantalla.TColP-TC)/2;
   for (i=0;i<12;i++)
     switch (i)
     { case 0:
       case 4:
       case 8:
       case 2:
       case 6:
       case 10:
       case 3:
       case 7:
       case 11:
                Area.Linea[i].Xf=TC;
       break;
     }
   Area.Linea[3].Xi=TC;
   Area.Linea[7].Xi=TC;
   Area.Linea[11].Xi=TC;
   MedidaVS();
   return;
 }

public int PasaLectura(byte [] Buf)
 { return 0; 
 }

public void ProcesarLectura(boolean IndOp)
 { return;
 }

public boolean Lectura(int ind,int nci,byte [] Inf) 
 { return false;
 }

public void ManejoCaret(int Op)
 { return;
 }

public void CambioTA()
 { return;
 }

public void BorrarCampos()
 { return;
 }

public void PintarArea()
 { return;
 }
	private static final long serialVersionUID = 1L;
}
