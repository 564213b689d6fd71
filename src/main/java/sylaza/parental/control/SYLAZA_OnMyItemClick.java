package sylaza.parental.control;

import sylaza.parental.control.ModelFol.SYLAZA_ModelPackageInfo;

/**
 * Row callback. SYLAZA_Ad_AppList passes null as the model after toggling a lock.
 */
public interface SYLAZA_OnMyItemClick
{
    void OnClick(int position, SYLAZA_ModelPackageInfo modelPackageInfo);
}
